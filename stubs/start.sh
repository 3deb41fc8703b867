#!/bin/bash
# Starts the stand-ins in the background: ejabberd (chat, 127.0.0.1:5222, domain 203.0.113.10)
# and CymetoServer (HTTP, 127.0.0.1:${CYMETO_PORT:-18080}). Run as root; stop with stubs/stop.sh.
# Optional environment: CYMETO_PORT, CYMETO_IMAGE_URL (prefix of image addresses), CYMETO_STUBS_DIR.
set -e
cd "$(dirname "$0")/.."
STATE=${CYMETO_STUBS_DIR:-/tmp/cymeto-stubs}
PORT=${CYMETO_PORT:-18080}
CTL="ejabberdctl --config $PWD/stubs/chat/ejabberd.yml --ctl-config $PWD/stubs/chat/ejabberdctl.cfg --spool $STATE/spool --logs $STATE/logs"

command -v ejabberdctl >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y ejabberd; }
bash stubs/stop.sh >/dev/null
# The package's default instance uses the same node name and port 5222.
if ejabberdctl status >/dev/null 2>&1; then
	ejabberdctl stop >/dev/null
	ejabberdctl stopped >/dev/null || true
fi

rm -rf "$STATE"
mkdir -p "$STATE/spool" "$STATE/logs"
chown ejabberd:ejabberd "$STATE/spool" "$STATE/logs"

$CTL start
for i in $(seq 30); do
	$CTL status >/dev/null 2>&1 && break
	sleep 1
done
$CTL status >/dev/null

PROPS=(-Dcymeto.ejabberdctl="$CTL")
[ -n "$CYMETO_IMAGE_URL" ] && PROPS+=(-Dcymeto.image.url="$CYMETO_IMAGE_URL")
setsid nohup java "${PROPS[@]}" stubs/server/CymetoServer.java "$PORT" >"$STATE/server.log" 2>&1 </dev/null &
echo $! >"$STATE/server.pid"
for i in $(seq 60); do
	(exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
	sleep 1
done
kill -0 "$(cat "$STATE/server.pid")" && (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null || { cat "$STATE/server.log"; exit 1; }
echo "stand-ins up: http://127.0.0.1:$PORT/ and xmpp 127.0.0.1:5222 (logs in $STATE)"
