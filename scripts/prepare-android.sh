#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, makes R with aapt, writes Robolectric's
# test_config.properties and the backend replacement's TLS key. Run by Maven at generate-sources.
set -euo pipefail
base=${1:-.}
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"

# unzip exits 11 when the META-INF exclusion matched nothing
unzip_classes() { unzip -qo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }

res_args=() packages=()
for kind in main test; do
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    for aar in "$t/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar) tmp=$t/aar-res/$name
        rm -rf "$tmp" && mkdir -p "$tmp" && unzip -qo "$aar" -d "$tmp"
        for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
            [ -e "$jar" ] && unzip_classes "$jar" "$out"
        done
        if [ $kind = main ] && [ -s "$tmp/R.txt" ]; then
            [ -d "$tmp/res" ] && res_args+=(-S "$tmp/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"

mkdir -p "$t/assets"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=cn.fennevel.bosike
PROPS

# Self-signed certificate for the backend replacement's HTTPS server, trusted by the test JVM.
keys=$t/backend
if [ ! -f "$keys/truststore.p12" ]; then
    mkdir -p "$keys"
    hosts=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$base/stubs/backend/hosts")
    keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=localhost -ext "san=ip:127.0.0.1$hosts" -storetype PKCS12 \
        -keystore "$keys/keystore.p12" -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias backend -keystore "$keys/keystore.p12" -storepass changeit -file "$keys/backend.pem"
    keytool -importcert -noprompt -alias backend -file "$keys/backend.pem" -storetype PKCS12 \
        -keystore "$keys/truststore.p12" -storepass changeit
fi
