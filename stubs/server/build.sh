#!/usr/bin/env bash
# Stand-in server: compiles it into <out>/classes and makes <out>/truststore.p12, the trust store in which
# runs of the app find its certificate (-Djavax.net.ssl.trustStore). Maven runs this before the tests.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/server}"
mkdir -p "$out/classes"
javac -nowarn -d "$out/classes" "$here"/src/standin/*.java
rm -f "$out/truststore.p12"
keytool -importcert -noprompt -alias stand-in -file "$here/server-cert.pem" \
  -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
