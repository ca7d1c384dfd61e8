#!/usr/bin/env bash
# The start: builds the app, starts the catalogue stand-in (stubs/server) and runs the app in its
# host (Robolectric), launched as the TV launcher does. Arguments are remote-control steps, e.g.
#   ./run.sh down center nora.lind@example.com
# (see src/test/java/com/talsara/AppRunner.java). Screens are saved in target/screens.
# SIGNIN="e-mail password" ./run.sh ... starts as a device that signed in to that account before.
cd "$(dirname "$0")" || exit 1
mvn -B -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dapp.steps="$*" -Dapp.signin="${SIGNIN:-}" 2>&1 \
  | grep -v -e 'aapt package' -e 'WARN' -e 'already exists in destination'
