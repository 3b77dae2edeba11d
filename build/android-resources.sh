#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, runs aapt over the app's resources and
# theirs, and writes what javac, surefire and Robolectric read:
#   target/generated-sources/r          R.java for the app and for each library that has resources
#   target/resources.apk                resources, manifest and assets for Robolectric
#   target/aar-main.cp, aar-test.cp     the AARs' jars as a class path, for javac
#   target/aar-test.list                the same, comma separated, for surefire
#   target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
T=$base/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

main_jars=(); test_jars=(); res_args=(); packages=()
for scope in main test; do
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    jars=("$dir/classes.jar")
    [ -d "$dir/libs" ] && jars+=("$dir"/libs/*.jar)
    for jar in "${jars[@]}"; do
      [ -f "$jar" ] || continue
      test_jars+=("$jar")
      [ "$scope" = main ] && main_jars+=("$jar")
    done
    if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"

(IFS=:; echo -n "${main_jars[*]}") > "$T/aar-main.cp"
(IFS=:; echo -n "${test_jars[*]}") > "$T/aar-test.cp"
(IFS=,; echo -n "${test_jars[*]}") > "$T/aar-test.list"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.zalmerel.topup
PROPS
