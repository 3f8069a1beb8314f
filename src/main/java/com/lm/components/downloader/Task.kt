/*
 * Factory that wraps a block in a Task, holding it in a private field.
 */
package com.lm.components.downloader

interface Task {
    companion object TaskFactory {
        fun create(block: () -> Unit): Task {
            return object : Task {
                private val taskBlock = block
            }
        }
    }
}
