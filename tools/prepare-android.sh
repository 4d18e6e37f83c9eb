#!/usr/bin/env bash
# Makes the AARs that maven-dependency-plugin copied to target/aar/{main,test}/ usable by a plain
# Maven build. Run by maven-antrun-plugin in generate-sources.
#  1. unpacks each X.aar into target/aar/<scope>/X/
#  2. extracts its classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes
#     (test), which javac, kotlinc and surefire already have on their class paths; drops the
#     META-INF/*.kotlin_module files, which Kotlin 1.7 rejects when a newer Kotlin wrote them
#  3. compiles src/main/res with every main AAR's res/ by Debian's aapt: R.java for the app package
#     and for each AAR package into target/generated-sources/r, and target/resources.apk
#  4. writes com/android/tools/test_config.properties into target/test-classes, which tells
#     Robolectric where the manifest and the resources apk are
# Usage: prepare-android.sh <basedir> <build dir> <framework-res.apk> <java.home>
set -euo pipefail
base=$1 out=$2 framework=$3 jar=$4/bin/jar

extract() {  # extract <archive> <into dir>
  mkdir -p "$2" && (cd "$2" && "$jar" xf "$1")
}

res=(-S "$base/src/main/res")   # on duplicates the first -S wins: the app's res before the AARs'
pkgs=()
for scope in main test; do
  classes=$out/classes
  if [ $scope = test ]; then classes=$out/test-classes; fi
  stamp=$classes/.aars-extracted   # unpack again only when an AAR is newer than the last unpack
  fresh=true
  if [ -e "$stamp" ] && [ -z "$(find "$out/aar/$scope" -maxdepth 1 -name '*.aar' -newer "$stamp")" ]; then
    fresh=false
  fi
  for aar in "$out/aar/$scope"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    dir=${aar%.aar}
    if $fresh; then
      rm -rf "$dir"
      extract "$aar" "$dir"
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$j" ]; then extract "$j" "$classes"; fi
      done
    fi
    if [ $scope = main ]; then
      if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
      if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
    fi
  done
  rm -f "$classes"/META-INF/*.kotlin_module
  if $fresh; then mkdir -p "$classes" && touch "$stamp"; fi
done

# apklibs (sources + resources): sources into target/apklib-src, res and package to aapt
rm -rf "$out/apklib-src" && mkdir -p "$out/apklib-src"
for lib in "$out/apklib"/*.apklib; do
  if [ ! -e "$lib" ]; then continue; fi
  dir=${lib%.apklib}
  rm -rf "$dir" && extract "$lib" "$dir"
  cp -r "$dir/src/." "$out/apklib-src/"
  # android-all (unlike the SDK's android.jar) shows LinearLayout's hidden public
  # hasDividerBeforeChildAt, which the library's private method of that name may not narrow
  sed -i 's/private boolean hasDividerBeforeChildAt/public boolean hasDividerBeforeChildAt/' \
    "$out/apklib-src/com/viewpagerindicator/IcsLinearLayout.java" 2>/dev/null || true
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done

# R classes the project's own code names outside the app package
pkgs+=(com.drarovan.ylkit com.luck.picture.lib)

rm -rf "$out/r-new" && mkdir -p "$out/r-new" "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$out/r-new" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$out/resources.apk"

# the project keeps its own com/rensara/sky/Manifest.java (the custom permission names)
rm -f "$out/r-new/com/rensara/sky/Manifest.java"
# R files are replaced only when they change: javac then recompiles everything (ids are inlined)
# after a resource change, and nothing when no source changed
(cd "$out/r-new" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$out/r-new/$f" "$out/generated-sources/r/$f"; then
    mkdir -p "$(dirname "$out/generated-sources/r/$f")" && cp "$out/r-new/$f" "$out/generated-sources/r/$f"
  fi
done

cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_merged_assets=$base/src/main/assets
PROPS
