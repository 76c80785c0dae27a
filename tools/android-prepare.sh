#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has written the AAR lists target/aar/{main,test}.txt (dependency order).
#  - unpacks each AAR; puts classes.jar (+ libs/*.jar) of main AARs into target/classes,
#    of test-only AARs (androidx.test:monitor, ...) into target/test-classes
#  - compiles app + library res/ with Debian's aapt against the API 29 framework-res.apk:
#    target/resources.ap_ (read by Robolectric, see src/test/resources/com/android/tools/)
#    and R.java (constant ids, all with the same values) for the app package, the extra app
#    packages below and every library package whose own classes use its R class
#    (target/generated-sources/r, added as a source root by build-helper-maven-plugin)
#  needs: aapt, android-framework-res, unzip (Debian packages; see .ci/run)
set -euo pipefail
cd "$(dirname "$0")/.."

APP_PACKAGE_EXTRAS=(
  com.briterio.base
  com.briterio.selectedition
  com.briterio.notificationcenter
  com.briterio.emergencybutton
  com.briterio.ticketscanner
  com.briterio.selectfavorites
)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
X=$T/aar/unpacked
R_OUT=$T/generated-sources/r

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$X" "$R_OUT"
mkdir -p "$X" "$R_OUT" "$T/classes" "$T/test-classes"

res_dirs=()
packages=()
for scope in main test; do
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  list=$T/aar/$scope.txt
  [ -s "$list" ] || continue
  IFS=: read -r -a aars < "$list" || true   # file has no final newline
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$X/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qqo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.kotlin_module' 2>/dev/null  # 2>: 'excluded filename not matched' cautions
      # kotlinc finds top-level/extension functions through META-INF/*.kotlin_module:
      # keep each library's file, under a name that cannot collide with another's
      for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
        mkdir -p "$dest/META-INF"
        unzip -p "$jar" "$m" > "$dest/META-INF/$name-$(basename "$m")"
      done
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # aapt2-only syntax that aapt 10 rejects: <id name=".."/>, and a format on android: attrs
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name=#<item type="id" name=#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
      res_dirs+=(-S "$dir/res")
    fi
    if [ "$scope" = main ] && [ -f "$dir/classes.jar" ]; then
      # an R class for the library package, if the library's own code uses it (androidx.appcompat.R, ...)
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
      if [ -n "$pkg" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then  # -c, not -q: no SIGPIPE under pipefail
        packages+=("$pkg")
      fi
    fi
  done
done

extra=$(printf '%s\n' "${APP_PACKAGE_EXTRAS[@]}" "${packages[@]}" | awk '!seen[$0]++' | paste -sd: -)

# The first -S wins: app res, then libraries in dependency order.
aapt package -f -m \
  --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_OUT" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

echo "android-prepare: R classes for com.briterio + ${extra//:/ }; $(( ${#res_dirs[@]} / 2 )) library res dirs"
