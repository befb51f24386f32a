// Runs in generate-sources (gmavenplus): puts the AARs' classes on the class path, makes R with
// aapt from src/main/res, the AARs' res and the assets, and adds R and stubs/ as source roots.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def p = project.properties
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')

// unpack AARs, put classes.jar on the class path
def onClasspath = new DefaultArtifactHandler('aar')
onClasspath.extension = 'aar'
onClasspath.language = 'java'
onClasspath.addedToClasspath = true

def libRes = []
def libPackages = new LinkedHashSet()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  File aar = a.file
  if (aar == null || !aar.name.endsWith('.aar')) { return }
  File dir = new File(aarRoot, a.groupId + '/' + a.artifactId)
  File stamp = new File(dir, '.unpacked')
  if (!stamp.isFile() || stamp.text != aar.absolutePath + '@' + aar.lastModified()) {
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(aar).withCloseable { zip ->
      zip.entries().each { e ->
        File f = new File(dir, e.name)
        if (!f.canonicalPath.startsWith(dir.canonicalPath)) { throw new IllegalStateException('bad entry ' + e.name) }
        if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.withOutputStream { it << zip.getInputStream(e) } }
      }
    }
    // aapt2 writes <id name="x"/>; aapt 1 only reads <item type="id" name="x"/>
    File resDir = new File(dir, 'res')
    if (resDir.isDirectory()) resDir.eachDirMatch(~/values.*/) { vd ->
      vd.eachFileMatch(~/.*\.xml/) { x ->
        String t = x.getText('UTF-8')
        String fixed = t.replaceAll(/<id(\s+name="[^"]*")\s*\/>/, '<item type="id"$1/>')
        if (fixed != t) { x.setText(fixed, 'UTF-8') }
      }
    }
    stamp.text = aar.absolutePath + '@' + aar.lastModified()
  }
  File classes = new File(dir, 'classes.jar')
  if (!classes.isFile()) { throw new IllegalStateException(a.id + ': no classes.jar') }
  a.file = classes
  a.artifactHandler = onClasspath

  def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /(?s)<manifest\b[^>]*?\spackage\s*=\s*"([^"]+)"/)
  File rtxt = new File(dir, 'R.txt')
  File res = new File(dir, 'res')
  if (res.isDirectory() && res.list().length > 0) { libRes << res }
  if (rtxt.isFile() && rtxt.length() > 0 && pkg.find()) { libPackages << pkg.group(1) }
}

// aapt
File apk = new File(p['android.resourceApk'])
File rDir = new File(p['android.rSources'])
def appRes = new File(p['android.res'])
def assets = new File(p['android.assets'])
def packages = ([p['android.extraPackages']] + libPackages.toList()).findAll { it }.join(':')
def cmd = [p['android.aapt'], 'package', '-f', '-m',
           '-M', p['android.manifest'],
           '-I', p['android.frameworkRes'],
           '-S', appRes.path]
libRes.each { cmd += ['-S', it.path] }
cmd += ['--auto-add-overlay']
if (assets.isDirectory()) { cmd += ['-A', assets.path] }
cmd += ['--extra-packages', packages, '-J', rDir.path, '-F', apk.path]

long newestInput = [project.file, new File(p['android.manifest'])]*.lastModified().max()
([appRes, assets] + libRes).findAll { it.isDirectory() }.each { d ->
  d.eachFileRecurse { f -> newestInput = Math.max(newestInput, f.lastModified()) }
}
File cmdFile = new File(target, 'aapt-command.txt')
String cmdLine = cmd.join(' ')
if (apk.isFile() && rDir.isDirectory() && apk.lastModified() >= newestInput
    && cmdFile.isFile() && cmdFile.text == cmdLine) {
  log.info('aapt: resources up to date')
} else {
  rDir.deleteDir(); rDir.mkdirs(); apk.parentFile.mkdirs()
  log.info('aapt: ' + cmdLine)
  def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
  def out = proc.inputStream.text
  if (proc.waitFor() != 0) { throw new org.apache.maven.plugin.MojoExecutionException('aapt failed (exit ' + proc.exitValue() + '):\n' + out) }
  if (out.trim()) { log.info(out.trim()) }
  cmdFile.text = cmdLine
}

project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(p['android.stubs'])
