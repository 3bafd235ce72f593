package example

import com.jaltatia.axp.client.sdk.core.JwtProvider
import java.time.Instant
import java.util.Base64

/**
 * Hands over the token an app's login would get for [user]: `header.payload.signature`, its payload
 * with `sub`, `exp` and `integrationId`. The stand-in reads the payload and does not check a signature.
 */
class LoginJwtProvider(private val user: String, private val integrationId: String) : JwtProvider {
    override suspend fun fetchJwt(): String? {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        fun part(json: String) = encoder.encodeToString(json.toByteArray())
        val expires = Instant.now().plusSeconds(3600).epochSecond
        return part("""{"alg":"none","typ":"JWT"}""") + "." +
            part("""{"sub":"$user","exp":$expires,"integrationId":"$integrationId"}""") + ".signature"
    }
}
