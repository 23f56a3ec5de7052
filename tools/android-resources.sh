#!/usr/bin/env bash
# Build step (antrun, generate-sources): unpacks each AAR, puts its classes on the class path,
# links the libraries' and the app's resources with Debian's aapt2 against framework-res.apk,
# and writes the R sources and the resource package that Robolectric loads.
# The cardview ids stay those of src/main/java/androidx/cardview/R.java (--stable-ids).
set -euo pipefail
aars=$1 test_aars=$2 target=$3 gen=$4
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-work
rm -rf "$work" "$gen"
mkdir -p "$work/flat" "$gen" "$target/classes" "$target/test-classes"

unpack() { # aar, classes folder
  local dir=$work/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}

packages=() flats=()
for aar in "$aars"/*.aar; do
  unpack "$aar" "$target/classes"
  name=$(basename "$aar" .aar) dir=$work/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    "$aapt2" compile --dir "$dir/res" -o "$work/flat/$name.zip"
    flats+=("$work/flat/$name.zip")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
for aar in "$test_aars"/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

app=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
awk -v app="$app" '
  /static final class/ { type = $5 }
  /static final int / && type != "styleable" {
    name = $5; if (type == "style") gsub("_", ".", name)
    sub(";", "", $7); printf "%s:%s/%s = 0x%08x\n", app, type, name, $7
  }' src/main/java/androidx/cardview/R.java > "$work/stable-ids.txt"

"$aapt2" compile --dir src/main/res -o "$work/flat/app.zip"
"$aapt2" link -o "$target/resources.ap_" -I "$framework" \
  --manifest src/main/AndroidManifest.xml --java "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --stable-ids "$work/stable-ids.txt" --auto-add-overlay "${flats[@]}" -R "$work/flat/app.zip"
