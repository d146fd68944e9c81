#!/usr/bin/env bash
# Starts the stand-in poster server (stubs/server/java/stubserver/PosterServer.java) on loopback:
#   bash stubs/server/run.sh [port]        (default port 8086, or -Dposter.server.port via JAVA_OPTS)
# then run the app/tests with -Dposter.server=<the printed url>. Needs a JDK 11+ and Gson in ~/.m2 (the build's).
cd "$(dirname "$0")/../.."
GSON=$(ls "${M2_REPO:-$HOME/.m2/repository}"/com/google/code/gson/gson/2.9.0/gson-2.9.0.jar)
exec java $JAVA_OPTS -cp "$GSON" stubs/server/java/stubserver/PosterServer.java "$@"
