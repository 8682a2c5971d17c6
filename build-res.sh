#!/usr/bin/env bash
# Called by Maven (generate-sources) with the target directory. Maven resolves AARs but puts none on
# a class path, so this unpacks each one's classes.jar into target/classes (test-only ones into
# target/test-classes), then has Debian's aapt build the resources apk that Robolectric runs with and
# the R classes of the libraries whose code reads one. The app's own R classes are hand-written in
# src/main/java, so aapt writes none for their packages.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
work=$target/aar/unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack_classes() { # aar, destination
  local dir=$work/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -o -q "$1" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d "$2"
  return 0
}

for aar in "$target"/aar/main/*.aar; do unpack_classes "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack_classes "$aar" "$target/test-classes"
done
for aar in "$target"/aar/res/*.aar; do unpack_classes "$aar" "$work/res-only"; done

# Libraries whose code reads its own R at run time; core's res comes from 1.6.0 (see pom.xml).
res_args=()
packages=()
for name in work-runtime-2 core-1.6.0 startup-runtime fragment-1 glide-4 activity-1 lifecycle-runtime-2 \
            lifecycle-viewmodel-2 savedstate-1; do
  dir=$(ls -d "$work"/$name* 2>/dev/null | head -n 1)
  [ -n "$dir" ] && [ -d "$dir/res" ] || continue
  # This aapt reads an id only as <item type="id">, not as the newer <id> tag.
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/res.apk"
