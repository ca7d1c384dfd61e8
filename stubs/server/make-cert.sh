#!/bin/sh
# Makes the TLS files for the stand-in of the app's catalogue backend (used by the tests and the start script):
# DIR/server.p12 (self-signed key and certificate for CN=localhost, SAN dns:localhost,ip:127.0.0.1) and
# DIR/trust.p12 (holding only that certificate), both PKCS12 with password changeit, plus DIR/server.crt
# (the same certificate in PEM, e.g. for curl --cacert). Does nothing when both .p12 files exist.
set -eu
DIR=${1:?usage: make-cert.sh DIR}
if [ -f "$DIR/server.p12" ] && [ -f "$DIR/trust.p12" ]; then exit 0; fi
mkdir -p "$DIR"
TMP=$(mktemp -d "$DIR/.cert.XXXXXX")
trap 'rm -rf "$TMP"' EXIT
run() { "$@" >"$TMP/log" 2>&1 || { cat "$TMP/log" >&2; exit 1; }; }
run keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$TMP/server.p12" \
  -storepass changeit -keypass changeit
run keytool -exportcert -rfc -alias server -keystore "$TMP/server.p12" -storetype PKCS12 \
  -storepass changeit -file "$TMP/server.crt"
run keytool -importcert -noprompt -alias localhost -file "$TMP/server.crt" -storetype PKCS12 \
  -keystore "$TMP/trust.p12" -storepass changeit
mv -f "$TMP/server.crt" "$DIR/server.crt"
mv -f "$TMP/trust.p12" "$DIR/trust.p12"
mv -f "$TMP/server.p12" "$DIR/server.p12"
