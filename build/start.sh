#!/usr/bin/env bash
# Starts a program of the project under Robolectric (see README.md, Start).
# Usage: build/start.sh ACTIVITY ROOM_FILE (CODE | --sign ROOM_ID USER_NUMBER ROLE SIGN) [USER_NAME]
set -euo pipefail
cd "$(dirname "$0")/.."
activity=$1 room=$2; shift 2
args=(-Dstart.activity="$activity" -Droom.file="$(realpath "$room")")
if [ "$1" = "--sign" ]; then
  args+=(-Dstart.roomId="$2" -Dstart.userNumber="$3" -Dstart.role="$4" -Dstart.sign="$5"); shift 5
else
  args+=(-Dstart.code="$1"); shift
fi
[ $# -gt 0 ] && args+=(-Dstart.name="$1")
png=""
if [ "$(uname -m)" = "x86_64" ]; then
  png="$PWD/target/screen.png"; args+=(-Drobolectric.graphicsMode=NATIVE -Dstart.png="$png")
fi
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}" ${START_QUALIFIERS:+-Dstart.qualifiers=$START_QUALIFIERS}
