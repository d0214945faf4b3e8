#!/usr/bin/env bash
# Build step run by the pom in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aar (classes into target/classes), runs aapt over the app's and the libraries' resources
# (R sources for every package, and the resource package Robolectric reads), writes Robolectric's
# test_config.properties, and makes the stub server's key store.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=()
[ -d "$base/src/main/assets" ] && extra+=(-A "$base/src/main/assets")
if [ ${#packages[@]} -gt 0 ]; then
  extra+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  ${res_args[@]+"${res_args[@]}"} -I "$framework" -J "$target/generated-sources/r" \
  -F "$target/jinsha.ap_" ${extra[@]+"${extra[@]}"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/jinsha.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lorrelin.jinsha
EOF

if [ -f "$base/stubs/server/san.txt" ] && [ ! -f "$target/stub-server.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$(tr -d '\n' < "$base/stubs/server/san.txt")" -storetype PKCS12 \
    -keystore "$target/stub-server.p12" -storepass changeit -keypass changeit
fi
