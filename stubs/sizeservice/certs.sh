#!/usr/bin/env bash
# Part of the size-service stand-in (see SizeService.kt): makes, once, what points the test JVM at
# it with no change to SizeQuery. A self-signed certificate for sizeservice.example (server.p12,
# served by the stand-in), a trust store holding it (trust.p12), and a JVM hosts file that maps
# sizeservice.example to this machine. Argument: the folder to write them to.
set -euo pipefail
dir=$1
[[ -f $dir/trust.p12 ]] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias sizeservice -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=sizeservice.example -ext SAN=dns:sizeservice.example \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias sizeservice -keystore "$dir/server.p12" -storepass changeit \
  -file "$dir/server.crt"
keytool -importcert -noprompt -alias sizeservice -file "$dir/server.crt" \
  -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit
printf '127.0.0.1 sizeservice.example localhost\n' > "$dir/hosts"
