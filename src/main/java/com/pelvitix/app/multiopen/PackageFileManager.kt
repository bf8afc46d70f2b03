/*
 * Keeps a list of package names in /data/local/tmp/more_packages.txt, one name per line, and
 * reports each operation as a Result. Every change first reads the whole file through su, then
 * edits the set in memory and rewrites the whole file. Writes stage a sorted copy in the app
 * cache, and root copies it into place with cat. Calls share the one file and are not coordinated
 * with each other.
 */
package com.pelvitix.app.multiopen

import android.content.Context
import android.util.Log
import java.io.File

/**
 * 包名文件管理器：管理 /data/local/tmp/more_packages.txt 文件
 * Manager：用于读取和写入需要多开的包名列表
 * 文件格式：每行一个包名
 */
class PackageFileManager(private val context: Context) {
    companion object {
        private const val TAG = "PackageFileManager"
    }

    /**
     * Every command wraps this path in single quotes, so the path itself must not contain a single
     * quote.
     */
    private val packageFilePath = "/data/local/tmp/more_packages.txt"

    /**
     * 读取已配置的包名列表
     * @return 包名集合，如果文件不存在返回空集合
     */
    fun readPackages(): Result<Set<String>> {
        return runCatching {
            // If the file is missing or unreadable, the || echo '' fallback prints a newline and
            // exits 0 instead of failing, so readPackages returns an empty set.
            val cmd = "cat '${packageFilePath}' 2>/dev/null || echo ''"
            val output = execSu(cmd).getOrThrow()
            // Lines are trimmed and blank ones dropped, so "a\n  b \n\n" yields {a, b}; collecting
            // into a set also removes duplicates.
            val packages = output
                .lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toSet()
            Log.d(TAG, "readPackages: ${packages.size} packages")
            packages
        }
    }

    /**
     * 添加包名
     * @param packageName 包名
     * @return 成功或异常
     */
    fun addPackage(packageName: String): Result<Unit> {
        return runCatching {
            // A failed read fails the add, so the file keeps the names it holds.
            val currentPackages = readPackages().getOrThrow()
            // When the name is already present, the call returns success without rewriting the
            // file.
            if (currentPackages.contains(packageName)) {
                Log.d(TAG, "addPackage: $packageName already exists")
                return@runCatching
            }
            val newPackages = currentPackages + packageName
            writePackages(newPackages).getOrThrow()
            Log.d(TAG, "addPackage: $packageName added")
        }
    }

    /**
     * 移除包名
     * @param packageName 包名
     * @return 成功或异常
     */
    fun removePackage(packageName: String): Result<Unit> {
        return runCatching {
            val currentPackages = readPackages().getOrThrow()
            // When the name is absent, the call returns success without touching the file, so a
            // repeated removal also succeeds.
            if (!currentPackages.contains(packageName)) {
                Log.d(TAG, "removePackage: $packageName not found")
                return@runCatching
            }
            val newPackages = currentPackages - packageName
            writePackages(newPackages).getOrThrow()
            Log.d(TAG, "removePackage: $packageName removed")
        }
    }

    /**
     * 清空所有包名
     * @return 成功或异常
     */
    fun clearAllPackages(): Result<Unit> {
        return runCatching {
            // Writing an empty set truncates the file to zero bytes rather than deleting it, and a
            // later readPackages yields an empty set.
            writePackages(emptySet()).getOrThrow()
            Log.d(TAG, "clearAllPackages: all packages cleared")
        }
    }

    /**
     * 写入包名列表到文件
     * @param packages 包名集合
     * @return 成功或异常
     */
    private fun writePackages(packages: Set<String>): Result<Unit> {
        return runCatching {
            // Names are sorted before writing, so the file order does not depend on set order; for
            // {b, a} the content is "a\nb\n".
            val content = buildString { packages.sorted().forEach { append(it).append('\n') } }
            // The app writes only to its own cache; the copy into /data/local/tmp is done by root
            // through su.
            val staged = File(context.cacheDir, "more_packages.tmp")
            staged.writeText(content)
            staged.setReadable(true, false)
            val stagedEsc = staged.absolutePath.replace("'", "'\\''")
            // The > redirect truncates before writing, so the target holds exactly the staged
            // content; chmod 644 makes it readable by all and writable only by its owner.
            val cmd = "cat '${stagedEsc}' > '${packageFilePath}' && chmod 644 '${packageFilePath}'"
            execSu(cmd).getOrThrow()
            Log.d(TAG, "writePackages: ${packages.size} packages written")
        }
    }

    /**
     * 使用 su -c 执行命令
     * @param cmd 要执行的命令
     * @return 标准输出（为空时为标准错误）或异常
     */
    private fun execSu(cmd: String): Result<String> {
        return runCatching {
            Log.d(TAG, "execSu: $cmd")
            val p = Runtime.getRuntime().exec(arrayOf("su", "-c", cmd))
            val out = p.inputStream.bufferedReader().use { it.readText() }
            val err = p.errorStream.bufferedReader().use { it.readText() }
            val code = p.waitFor()
            // A nonzero exit becomes a failure carrying stderr; a missing file never lands here
            // from readPackages, because its command ends in echo.
            if (code != 0) {
                Log.e(TAG, "su exit $code: $err")
                throw RuntimeException("su exit $code: $err")
            }
            Log.d(TAG, "execSu ok")
            // stderr is returned only when stdout is blank, and readPackages parses whatever comes
            // back as lines of names.
            if (out.isBlank()) err else out
        }
    }
}
