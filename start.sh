#!/usr/bin/env bash
# Builds the app, starts the stand-in backend (stubs/server) on this machine, and starts the app the
# way Android does, under Robolectric (stubs/launcher); it prints the screen shown, then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
port=${XIOT_PORT:-8080}
mvn -q -DskipTests test-compile
java stubs/server/XiotServer.java "$port" &
server=$!
trap 'kill $server' EXIT
for i in $(seq 50); do
  (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
  sleep 0.2
done
mvn -q exec:exec@launch -Dxiot.server="http://localhost:$port/"
