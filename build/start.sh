#!/usr/bin/env bash
# The app's start: builds, runs the stand-in back end of stubs/ as its own process on 127.0.0.1:8089,
# then starts the app in Robolectric (src/test/java/it/thun/app/THUN/StartApp.java) and stops the server.
# Usage: bash build/start.sh [email password]   (with a member's login, the app starts with that session)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
java -cp "target/test-classes:target/classes:$(cat target/test.classpath)" stubserver.StubServer 8089 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8089) 2>/dev/null && break; sleep 0.2; done
mvn -B -ntp surefire:test -Dtest=StartApp -Dstart.email="${1:-}" -Dstart.password="${2:-}" | sed -n '/^Application /,/^Screenshot/p;/^Logged in\|^Login refused\|^Opens outside/p;/^The manifest/p;/FAIL\|ERROR\]/p'
