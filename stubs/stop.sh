#!/bin/bash
# Stops the stand-ins started by stubs/start.sh (app server, then chat server). Run as root.
set -e
cd "$(dirname "$0")/.."
STATE=${CYMETO_STUBS_DIR:-/tmp/cymeto-stubs}
CTL="ejabberdctl --config $PWD/stubs/chat/ejabberd.yml --ctl-config $PWD/stubs/chat/ejabberdctl.cfg --spool $STATE/spool --logs $STATE/logs"

if [ -f "$STATE/server.pid" ]; then
	kill "$(cat "$STATE/server.pid")" 2>/dev/null || true
	rm -f "$STATE/server.pid"
fi
if [ -d "$STATE/spool" ] && $CTL status >/dev/null 2>&1; then
	$CTL stop >/dev/null
	$CTL stopped >/dev/null || true
fi
echo "stand-ins stopped"
