#!/usr/bin/env bash
# Android build step that Maven has no plugin for. It unpacks the AARs that Maven copied, puts
# their classes on the class paths, and runs Debian's aapt once over this library's resources and
# theirs: it writes the R classes and the resource apk that Robolectric reads.
# Arguments: the work folder (holding aar/ and aar-test/), target/classes, target/test-classes.
set -euo pipefail
gen=$1 classes=$2 testclasses=$3
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$gen/x" "$gen/r"
mkdir -p "$gen/x" "$gen/r" "$classes" "$testclasses/com/android/tools"
res=(-S "$base/src/main/res") pkgs=()
for aar in "$gen"/aar/*.aar "$gen"/aar-test/*.aar; do
  dir=$gen/x/$(basename "$aar" .aar)
  [[ -d $dir ]] && continue # aar-test repeats the main AARs
  unzip -qo "$aar" -d "$dir"
  out=$classes
  [[ $aar == */aar-test/* ]] && out=$testclasses
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$out"
  done
  if [[ -d $dir/res ]]; then
    # Two forms that aapt v1 can't read.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$gen/r" -F "$gen/resources.ap_"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$gen/resources.ap_
android_custom_package=com.evmerex.sizebutton
PROPS
