/*
 * Unzips an archive on a shared IO executor, skipping entries whose paths fall outside destDir
 * and, when a filter is given, entries whose PathUtils.getFileName does not contain it. The
 * written paths, or the error, are reported on the UI thread through the callbacks that block
 * configured.
 */
package com.lemon.ltcommon.util

import com.lemon.ltcommon.extension.fileWithDirs
import com.lemon.ltcommon.extension.fileWithParentDirs
import com.lm.components.thread.ThreadHelper
import com.lm.components.thread.thread.TaskType
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.zip.ZipFile
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ZipUtils {

	companion object {
		/**
		 * Created on first use and then reused by every unzip call.
		 */
		private val thread: ExecutorService by lazy {
			ThreadHelper.getExecutor(TaskType.IO)
		}

		/**
		 * 解压并且过滤指定解压后文件名;
		 * filter:只解压此文件名的文件，比如model.npk;可以为空，解压全部文件;
		 */
		fun unzip(zipFile: String, destDir: String, filter: CharSequence? = null, block: ResultCallbacks<List<String>, Exception>.() -> Unit) {

			val resultCallbacks = ResultCallbacks<List<String>, Exception>()
			// block runs before the task is queued, so handlers are registered before any notify
			// can fire.
			block.invoke(resultCallbacks)

			doAsync(executorService = thread) {
				runCatching(block = {
					val result = mutableListOf<String>()
					ZipFile(zipFile).use { zip ->
					val entryIter = zip.entries()
					while (entryIter.hasMoreElements()) {
						// The filter check ignores case, so filter "model" keeps "a/Model.npk".
						val entry = entryIter.nextElement()
						//有过滤文件名同时当前文件名不匹配时不解压;
						if (!filter.isNullOrBlank() && !PathUtils.getFileName(entry.name).contains(filter!!, true)) continue

						// Joined by string concatenation, so "../x" canonicalises outside destDir
						// and is skipped.
						val outFile = destDir + File.separator + entry.name
						//条目路径落在目标目录之外时不解压;
						if (!File(outFile).canonicalPath.startsWith(File(destDir).canonicalPath + File.separator)) continue
						// Directory entries are included in the result as well as files.
						result += outFile
						//如果是目录
						if (entry.isDirectory) {
							outFile.fileWithDirs()
						} else {
							//如果指定文件的目录不存在，则创建之
							outFile.fileWithParentDirs().outputStream().buffered().use { out ->
								zip.getInputStream(entry).buffered().use {
									it.copyTo(out)
								}
							}
						}
					}
					}
					result
				}) {
					// Any exception from the loop or I/O goes to notifyFailure, and no partial
					// list is reported.
					it.setOnSuccess { result -> uiThread { resultCallbacks.notifySuccess(result) } }
					it.setOnFailure { error ->
						uiThread { resultCallbacks.notifyFailure(error) }
					}
				}
			}
		}
	}
}
