package api

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Promo codes. Both calls answer the raw value of SendPromoCodeResult / ValidatePromoCodeResult.
 */
interface PromoService {

    /**
     * Asks the backend to mail a promo code to the address, in the given short language ("en", "fr").
     */
    @POST("promo/codes")
    suspend fun sendPromoCode(
        @Query("deviceId") deviceId: String,
        @Query("email") email: String,
        @Query("lang") language: String
    ): Int

    /**
     * refresh re-checks a code already redeemed on this device (the DeviceId header) without redeeming it.
     */
    @GET("promo/codes/{code}")
    suspend fun validate(@Path("code") code: String, @Query("refresh") refresh: Boolean): Int
}
