// Stand-in for FFmpegKit's ReturnCode (com.arthenica:ffmpeg-kit): the exit code of a command, 0 on success.
package com.arthenica.ffmpegkit

class ReturnCode(val value: Int) {

    override fun toString() = value.toString()

    companion object {
        const val SUCCESS = 0

        @JvmStatic
        fun isSuccess(returnCode: ReturnCode?) = returnCode?.value == SUCCESS
    }
}
