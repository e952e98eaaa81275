#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks each AAR that Maven copied to target/aars,
# puts its classes into target/classes, and builds every R class and the resource table with aapt;
# then makes the update server stand-in's key, which the tests' JVM also trusts (the pom's argLine).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=()
pkgs=(net.sytavex.account net.sytavex.clouddisk net.sytavex.homepage net.sytavex.homework net.sytavex.media
      net.sytavex.member net.sytavex.mine net.sytavex.qa net.sytavex.record net.sytavex.setting net.sytavex.vvdebug
      com.luojilab.component.basiclib)
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.sytavex
P
[ -f $T/update-server.p12 ] || keytool -genkeypair -alias update -keyalg EC -groupname secp256r1 -validity 36500 \
  -dname CN=api.update-server.example -ext SAN=dns:api.update-server.example \
  -keystore $T/update-server.p12 -storetype PKCS12 -storepass vvstu-update
