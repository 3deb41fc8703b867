// Stand-in for the Facebook SDK class LoginResult, written for this project (not the real SDK).
package com.facebook.login;

public class LoginResult {
}
