/*
 * Holds one redeem entry: two display strings, a third text, and an int that MyPointArrayAdapter
 * passes to setBackgroundResource as a drawable resource id. The constructor stores its arguments
 * in field order: points_activity into redeemPoints, points_point into redeemDeductPoints, spacial
 * into redeemText and image into image.
 */
package com.cymeto.home;

public class RedeemsPoints {

	private String redeemPoints;
	   
    private String redeemDeductPoints;
    
    private String redeemText;
    
    private int image;

    public RedeemsPoints(String points_activity,String points_point,String spacial,int image) {
        this.redeemPoints = points_activity;
        this.redeemDeductPoints = points_point;
        this.redeemText = spacial;
        this.image = image;

    }

    public String getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(String redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    public String getRedeemDeductPoints() {
        return redeemDeductPoints;
    }

    public void setRedeemDeductPoints(String redeemDeductPoints) {
        this.redeemDeductPoints = redeemDeductPoints;
    }

    public String getRedeemText() {
        return redeemText;
    }

    public void setRedeemText(String redeemText) {
        this.redeemText = redeemText;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
