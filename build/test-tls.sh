#!/usr/bin/env bash
# Test TLS: a self-signed certificate for 127.0.0.1, for the server stand-in's object store (key store)
# and for the test JVM (trust store, named by the surefire argLine). Made fresh for each build.
set -euo pipefail
d=target/tls; rm -rf $d; mkdir -p $d
keytool -genkeypair -alias objectstore -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
  -ext SAN=ip:127.0.0.1 -storetype PKCS12 -keystore $d/objectstore.p12 -storepass teststore -keypass teststore
keytool -exportcert -alias objectstore -keystore $d/objectstore.p12 -storepass teststore -file $d/objectstore.cer
keytool -importcert -noprompt -alias objectstore -file $d/objectstore.cer -storetype PKCS12 \
  -keystore $d/truststore.p12 -storepass teststore
