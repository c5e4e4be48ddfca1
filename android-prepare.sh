#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aar (their classes
# into target/classes), makes R and the resource apk with Debian's aapt, and tells Robolectric where
# the manifest and the resources are.
set -euo pipefail
target=$PWD/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
	dir=$target/aar-unpacked/$(basename "$aar" .aar)
	rm -rf "$dir" && mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		if [ -f "$jar" ]; then
			unzip -qo "$jar" -d "$target/classes"
		fi
	done
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		# aapt v1 does not know the shorthand <id name="x"/>.
		find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		res+=(-S "$dir/res")
	fi
	# The given src/main/java/androidx/lifecycle/viewmodel/savedstate/R.java stays as it is.
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	if [ -s "$dir/R.txt" ] && [ "$package" != androidx.lifecycle.viewmodel.savedstate ]; then
		packages+=("$package")
	fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
	-J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=ru.talneren.superdom
EOF
