package service

import com.bridano.lorvirio.sync.models.GenerateAudioData
import com.bridano.lorvirio.sync.models.GenerateQuizData
import com.bridano.lorvirio.sync.models.GenerateQuizResult
import com.bridano.lorvirio.sync.models.GenerateStoryContinuationData
import com.bridano.lorvirio.sync.models.GenerateStoryData
import com.bridano.lorvirio.sync.models.GenerateStoryResult
import com.bridano.lorvirio.sync.models.GetMagicianThemesToInsertResult
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The story magician. Generated stories, continuations and quizzes carry a result code that throwIfApiError checks.
 */
interface MagicianService {

    @GET("magician/themes")
    suspend fun getMagicianThemesToInsert(): GetMagicianThemesToInsertResult

    @POST("magician/stories")
    suspend fun generateStory(@Body data: GenerateStoryData): GenerateStoryResult

    @POST("magician/continuations")
    suspend fun generateStoryContinuation(@Body data: GenerateStoryContinuationData): GenerateStoryResult

    /**
     * The quiz comes as the XML of selvibex.QuizData.
     */
    @POST("magician/quizzes")
    suspend fun generateQuiz(@Body data: GenerateQuizData): GenerateQuizResult

    /**
     * The story read aloud; 402 when the device has no subscription.
     */
    @POST("magician/audio")
    suspend fun generateAudio(@Body data: GenerateAudioData): Response<ResponseBody>

    /**
     * The device's story count: read, raised by one, reset to zero. Each answers the count.
     */
    @GET("magician/counts/{deviceId}")
    suspend fun fetchMagicianCount(@Path("deviceId") deviceId: String): Int

    @POST("magician/counts/{deviceId}")
    suspend fun incrementCount(@Path("deviceId") deviceId: String): Int

    @DELETE("magician/counts/{deviceId}")
    suspend fun resetCount(@Path("deviceId") deviceId: String): Int
}
