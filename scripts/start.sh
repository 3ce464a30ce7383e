#!/usr/bin/env bash
# Starts the app under Robolectric: builds if needed, runs the stub HTTPS server (cloud config and
# server list) in the background, then the launcher. Screens go to target/screens/.
set -eu
cd "$(dirname "$0")/.."
java stubs/server/StubHttpServer.java & server=$!
trap 'kill $server' EXIT
graphics=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=NATIVE
mvn -q test -Dtest=Launcher -DargLine.extra=-Drobolectric.graphicsMode=$graphics
