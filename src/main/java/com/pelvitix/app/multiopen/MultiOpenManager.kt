/*
 * Runs a shell script bundled in the app's assets as root, and writes a package list under
 * /data/local/tmp, reporting every outcome as a Result. Each work call builds an argument string
 * and passes it through runScript and execWrapper. execWrapper reinstalls the script before every
 * run, then hands the command to execSu, which spawns su -c and turns a nonzero exit into a
 * failure. Installing the script and writing the list both stage a file in the app cache and make
 * it readable by everyone. Root then copies that file into place with cat.
 */
package com.pelvitix.app.multiopen

import android.content.Context
import android.util.Log
import java.io.File

/**
 * 多开管理器：执行设备端 `device-multiopen.sh` 脚本，并更新 `package.list`。
 * Manager：
 * - ensureInstalled：将脚本安装到设备
 * - work*：转发脚本命令（create/start/start-user/list/remove/id/uninstall 等）
 * - writePackageList：覆盖写入 `/data/local/tmp/package.list`
 * 设计要点：
 * - 在 `runScript` 前强制 `ensureInstalled`，所有方法返回 `Result`
 * - 日志包含命令与输出首行，所有命令通过 `su -c`
 */
class MultiOpenManager(private val context: Context) {
    companion object { private const val TAG = "MultiOpenManager" }

    private val assetScriptName = "device-multiopen.sh"
    /**
     * Every su command uses this path unquoted, so it must stay free of spaces and shell
     * metacharacters.
     */
    private val remotePath = "/data/local/tmp/${assetScriptName}"

    /**
     * 确保脚本已安装到 /data/local/tmp/device-multiopen.sh
     * 注意：所有命令都必须使用 su -c 执行
     */
    fun ensureInstalled(): Result<Unit> {
        return runCatching {
            Log.d(TAG, "ensureInstalled: installing script to $remotePath")
            // 读取资源并归一化换行
            val scriptContentRaw = context.assets.open(assetScriptName).bufferedReader().use { it.readText() }
            // Turns CRLF and lone CR into LF so sh sees no trailing carriage return on each line;
            // for example "a\r\nb\r" becomes "a\nb\n".
            val scriptContent = scriptContentRaw.replace("\r\n", "\n").replace("\r", "\n")

            // 1) 写入应用缓存目录，并设为所有人可读
            val staged = File(context.cacheDir, assetScriptName)
            staged.writeText(scriptContent)
            // The false argument grants read permission to all users rather than only the owner,
            // so the root shell's cat can read the staged copy.
            staged.setReadable(true, false)

            // 2) 通过 `cat 源 > 目标` 的方式写入远端并设置可执行权限
            val stagedEsc = staged.absolutePath.replace("'", "'\\''")
            val stageShell = "cat '${stagedEsc}' > ${remotePath} && chmod 755 ${remotePath}"
            // A failed copy or chmod throws here, so runCatching yields a failure and the script
            // command that triggered the install never runs.
            execSu(stageShell).getOrThrow()

            Log.d(TAG, "ensureInstalled: done")
        }
    }

    /**
     * Each work call only forwards its arguments; the package name is single-quoted so a name with
     * spaces or quotes stays one argument, while userId is an Int and needs no quoting.
     */
    fun workCreate(pkg: String): Result<String> = runScript("work create ${shellQuote(pkg)}")
    fun workStart(pkg: String): Result<String> = runScript("work start ${shellQuote(pkg)}")
    fun workUninstall(pkg: String): Result<String> = runScript("work uninstall ${shellQuote(pkg)}")
    fun workList(): Result<String> = runScript("work list")
    fun workListAll(): Result<String> = runScript("work list-all")
    fun workRemove(): Result<String> = runScript("work remove")
    fun workId(): Result<String> = runScript("work id")
    fun workStartUser(userId: Int, pkg: String): Result<String> = runScript("work start-user $userId ${shellQuote(pkg)}")
    fun workUninstallUser(userId: Int, pkg: String): Result<String> = runScript("work uninstall-user $userId ${shellQuote(pkg)}")

    /**
     * 写入新的 package.list（覆盖写入 /data/local/tmp/package.list）
     * @param packages 包名列表
     * @return 成功或异常
     */
    fun writePackageList(packages: List<String>): Result<Unit> {
        return runCatching {
            // Writes one name per line with a newline after each, keeping the given order and any
            // duplicates; an empty list produces an empty file that replaces the old one.
            val content = buildString { packages.forEach { append(it).append('\n') } }
            val staged = File(context.cacheDir, "package.list")
            staged.writeText(content)
            staged.setReadable(true, false)
            val stagedEsc = staged.absolutePath.replace("'", "'\\''")
            // The > redirection truncates the target first, so afterward the file holds exactly
            // this list; unlike runScript, this path does not call ensureInstalled.
            val shell = "cat '${stagedEsc}' > /data/local/tmp/package.list && chmod 644 /data/local/tmp/package.list"
            execSu(shell).getOrThrow()
            Log.d(TAG, "package.list updated: ${packages.size} items")
        }
    }

    // region Private
    /**
     * 将参数包成单引号 shell 字符串
     */
    private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

    /**
     * 执行脚本命令
     * @param args 参数（如："work list"）
     * @return stdout 字符串
     */
    private fun runScript(args: String): Result<String> {
        // 使用 sh 执行本地脚本，但仍使用 su -c 包装以获取权限
        val cmdline = "/system/bin/sh $remotePath $args"
        // args is inserted into the command line raw, so anything user-supplied must already be
        // quoted, as the work calls do with shellQuote.
        return execWrapper(cmdline)
    }

    private fun execWrapper(cmd: String): Result<String> {
        val res = runCatching {
            // The script is reinstalled before every command, so each run copies the asset again;
            // an install failure aborts the command and is logged below with its command text.
            ensureInstalled().getOrThrow()
            Log.d(TAG, "exec: $cmd")
            val out = execSu(cmd).getOrThrow()
            Log.d(TAG, "exec ok: ${out.lines().firstOrNull() ?: "<empty>"}")
            out
        }
        // onFailure only logs; the same Result, success or failure, is returned to the caller.
        res.onFailure { t -> Log.e(TAG, "exec failed: $cmd", t) }
        return res
    }

    /**
     * 使用 su -c 执行命令，并收集 stdout/stderr。
     * @param cmd 要执行的命令（完整 shell 命令）
     * @return stdout 字符串（为空时为 stderr）或异常
     */
    private fun execSu(cmd: String): Result<String> {
        return runCatching {
            Log.d(TAG, "su -c start")
            val p = Runtime.getRuntime().exec(arrayOf("su", "-c", cmd))
            val out = p.inputStream.bufferedReader().use { it.readText() }
            val err = p.errorStream.bufferedReader().use { it.readText() }
            // Both streams are read to their end before waitFor, so the exit code is taken after
            // the process has closed stdout and stderr.
            val code = p.waitFor()
            // Any nonzero exit becomes a RuntimeException whose message carries stderr, and
            // runCatching turns it into a failure Result.
            if (code != 0) {
                Log.e(TAG, "su exit $code: $err")
                throw RuntimeException("su exit $code: $err")
            }
            Log.d(TAG, "su -c ok: ${out.lines().firstOrNull() ?: "<empty>"}")
            // 优先返回非空的 stdout，否则返回 stderr
            if (out.isBlank()) err else out
        }
    }
    // endregion
}
