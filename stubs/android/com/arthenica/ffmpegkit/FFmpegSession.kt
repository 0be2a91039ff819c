// Stand-in for FFmpegKit's FFmpegSession (com.arthenica:ffmpeg-kit): the command that ran and how it ended.
package com.arthenica.ffmpegkit

class FFmpegSession(val command: String, val returnCode: ReturnCode)
