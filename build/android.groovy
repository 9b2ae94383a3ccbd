// Build step run by gmavenplus at generate-sources (see pom.xml):
// 1. unpacks each AAR dependency once under target/aars, mends what Debian's aapt v1 can't read in its resources,
//    and puts its classes.jar (and libs/*.jar) into target/classes (target/test-classes for test scope);
// 2. links src/main/res with the AARs' res by aapt into R.java (app package and com.enablex.pelvania),
//    target/android/resources.ap_ and R.txt, and writes a small R for each AAR package from that R.txt;
// 3. writes Robolectric's test_config.properties;
// 4. stages src/main/java and stubs/java, less the property dc.excluded, into target/staged/main for the compilers.
import java.util.zip.ZipFile

File base = project.basedir
File target = new File(project.build.directory)
File classes = new File(project.build.outputDirectory)
File testClasses = new File(project.build.testOutputDirectory)
File aars = new File(target, 'aars')
File rDir = new File(target, 'generated-sources/r')
File androidOut = new File(target, 'android')
[classes, testClasses, aars, rDir, androidOut].each { it.mkdirs() }

def unzip = { File zip, File dest, Closure keep ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.directory || !keep(e.name)) return
            File out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
}
def keepClass = { String n -> !n.startsWith('META-INF/') || n.endsWith('.kotlin_module') }

List<File> resDirs = []
Map<String, File> aarPackages = [:]
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    File dir = new File(aars, "${a.groupId}_${a.artifactId}-${a.version}")
    File done = new File(dir, '.unpacked')
    if (!done.exists()) {
        dir.deleteDir()
        unzip(a.file, dir) { true }
        File res = new File(dir, 'res')
        if (res.exists()) res.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            String t = f.getText('UTF-8'), o = t
            if (f.parentFile.name.startsWith('values')) {
                t = t.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
                t = t.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            } else if (f.parentFile.name.startsWith('layout')) {
                t = t.replace('"@id/', '"@+id/')
            }
            if (t != o) f.setText(t, 'UTF-8')
        }
        done.text = a.id
    }
    File dest = a.scope == 'test' ? testClasses : classes
    File stamp = new File(dest, ".aar-${a.groupId}_${a.artifactId}-${a.version}")
    if (!stamp.exists()) {
        File cj = new File(dir, 'classes.jar')
        if (cj.exists()) unzip(cj, dest, keepClass)
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { unzip(it, dest, keepClass) }
        stamp.text = a.id
    }
    File res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    File rtxt = new File(dir, 'R.txt'), man = new File(dir, 'AndroidManifest.xml')
    if (rtxt.exists() && rtxt.length() > 0 && man.exists()) {
        def m = man.text =~ /package="([^"]+)"/
        if (m.find()) aarPackages[m.group(1)] = rtxt
    }
}

// aapt
File manifest = new File(base, 'src/main/AndroidManifest.xml')
File appRes = new File(base, 'src/main/res')
File assets = new File(base, 'src/main/assets')
List<String> cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
                    '-M', manifest.path, '-I', project.properties['framework.res']]
if (appRes.exists()) cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
if (assets.exists()) cmd += ['-A', assets.path]
cmd += ['-J', rDir.path, '-F', new File(androidOut, 'resources.ap_').path,
        '--output-text-symbols', androidOut.path, '--extra-packages', 'com.enablex.pelvania']
Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
String out = p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + out)

// one small R per AAR package, with the app's final ids
Map<String, String[]> symbols = [:]
new File(androidOut, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m.find()) symbols["${m.group(2)} ${m.group(3)}".toString()] = [m.group(1), m.group(4)] as String[]
}
String appPackage = (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : '' }
aarPackages.each { pkg, rtxt ->
    if (pkg == appPackage || pkg == 'com.enablex.pelvania') return
    Map<String, List<String>> byType = [:].withDefault { [] }
    rtxt.eachLine { line ->
        def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
        if (!m.find()) return
        String[] s = symbols["${m.group(2)} ${m.group(3)}".toString()]
        if (s == null) return
        String value = s[0] == 'int[]' ? "new int[] ${s[1]}" : s[1]
        byType[m.group(2)] << "    public static final ${s[0]} ${m.group(3)} = ${value};".toString()
    }
    File f = new File(rDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    StringBuilder sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    byType.each { type, lines -> sb << "  public static final class ${type} {\n" << lines.join('\n') << "\n  }\n" }
    f.text = sb.append('}\n').toString()
}

// Robolectric
File cfg = new File(testClasses, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.path}
android_merged_resources=${appRes.path}
android_merged_assets=${assets.path}
android_resource_apk=${new File(androidOut, 'resources.ap_').path}
android_custom_package=${appPackage}
"""

// staged sources
List<String> excluded = (project.properties['dc.excluded'] ?: '').readLines()
        .collect { it.split('#')[0].trim() }.findAll { it }
File staged = new File(target, 'staged/main')
staged.deleteDir()
['src/main/java', 'stubs/java'].each { root ->
    File r = new File(base, root)
    if (!r.exists()) return
    r.eachFileRecurse { f ->
        if (f.directory || !(f.name.endsWith('.java') || f.name.endsWith('.kt'))) return
        String rel = base.toPath().relativize(f.toPath()).toString()
        if (excluded.any { rel.startsWith(it) }) return
        File o = new File(staged, r.toPath().relativize(f.toPath()).toString())
        o.parentFile.mkdirs()
        o.bytes = f.bytes
    }
}
