#!/bin/bash
# Starts the stand-in (WebStub.java, as root: ports 80 and 43) and then the program on it, from
# stubs/, with stubs/hosts pointing the service host names at this machine.
set -e
cd "$(dirname "$0")"
java WebStub.java &
STUB=$!
trap 'kill $STUB' EXIT
sleep 3
java -Djdk.net.hosts.file=hosts -jar ../target/scouter-1.0-jar-with-dependencies.jar
