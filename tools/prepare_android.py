#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Copies the sources that are built (src/main/java and stubs/, less the globs given as the first
   argument: the pom's build.excluded) into target/sources.
2. Unpacks each AAR in target/aars: its classes into target/classes, its res/ and manifest into
   target/aar/<name>/ (aapt v1 can't read two things in androidx's values XML: mended in the copy).
3. Packs the app's and the libraries' resources with Debian's aapt: target/resources.ap_ and the
   R classes (the app's in com.ixralix.core.designsystem) in target/generated-sources/r.
4. Writes com/android/tools/test_config.properties, with which Robolectric finds the app.
"""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_R_PACKAGE = 'com.ixralix.core.designsystem'


def copy_sources(excluded):
    out = os.path.join(target, 'sources')
    shutil.rmtree(out, ignore_errors=True)
    for root in ('src/main/java', 'stubs'):
        top = os.path.join(base, root)
        for dirpath, _, names in os.walk(top):
            for name in names:
                rel = os.path.relpath(os.path.join(dirpath, name), top)
                if any(fnmatch.fnmatch(rel, g) for g in excluded):
                    continue
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(os.path.join(dirpath, name), dest)


def unpack_aars():
    packages = []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, 'aar', name)
        if not os.path.exists(os.path.join(out, '.done')):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry == 'classes.jar' or entry == 'AndroidManifest.xml' or entry.startswith('res/'):
                        z.extract(entry, out)
            jar = os.path.join(out, 'classes.jar')
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('.class') or entry.endswith('.kotlin_module'):
                            z.extract(entry, os.path.join(target, 'classes'))
            for values in glob.glob(os.path.join(out, 'res', 'values*', '*.xml')):
                text = open(values, encoding='utf-8').read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', fixed)
                if fixed != text:
                    open(values, 'w', encoding='utf-8').write(fixed)
            open(os.path.join(out, '.done'), 'w').close()
        manifest = os.path.join(out, 'AndroidManifest.xml')
        res = os.path.join(out, 'res')
        if os.path.exists(manifest) and os.path.isdir(res) and os.listdir(res):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
            packages.append((package, res))
    return packages


def pack_resources(packages):
    r_dir = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
    for _, res in packages:
        cmd += ['-S', res]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', r_dir, '-F', os.path.join(target, 'resources.ap_'),
            '--custom-package', APP_R_PACKAGE,
            '--extra-packages', ':'.join(sorted({p for p, _ in packages}))]
    subprocess.run(cmd, check=True)


def write_test_config():
    out = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_merged_assets=%s\n' % os.path.join(base, 'src/main/assets'))
        f.write('android_custom_package=%s\n' % APP_R_PACKAGE)


excluded = [g.strip() for g in (sys.argv[1] if len(sys.argv) > 1 else '').split(',') if g.strip()]
copy_sources(excluded)
pack_resources(unpack_aars())
write_test_config()
