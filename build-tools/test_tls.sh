#!/usr/bin/env bash
# Makes the stand-in server's TLS key and the trust store of the test JVM (phase generate-test-resources):
# one self-signed certificate that names every host in stubs/server/hosts.
set -euo pipefail
base=$1
out=$base/target/tls
rm -rf "$out"; mkdir -p "$out"
san=$(grep -v '^#' "$base/stubs/server/hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
  -ext "SAN=$san,ip:127.0.0.1" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/server.crt"
keytool -importcert -noprompt -alias server -file "$out/server.crt" -keystore "$out/truststore.jks" \
  -storetype JKS -storepass changeit
