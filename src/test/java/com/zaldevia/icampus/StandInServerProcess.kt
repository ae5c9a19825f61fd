package com.zaldevia.icampus

import java.io.File
import java.io.IOException
import java.net.Socket

/**
 * Starts the stand-in server (stubs/server) for the tests and the start that need it, once per JVM, and
 * stops it when the JVM exits. A server already listening (one started by hand) is used as it is.
 */
object StandInServerProcess {
    private val classes = System.getProperty("standin.classes", "target/server/classes")
    /** The server's log: a line for each request it answers. */
    val log = File(classes).resolveSibling("server.log")

    fun start() {
        if (listening()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-cp", classes, "standin.StandInServer", System.getProperty("standin.home", "stubs/server"))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 30_000
        while (!listening()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "the stand-in server did not start, see $log" }
            Thread.sleep(100)
        }
    }

    private fun listening() = try {
        Socket("127.0.0.1", 443).close()
        true
    } catch (e: IOException) {
        false
    }
}
