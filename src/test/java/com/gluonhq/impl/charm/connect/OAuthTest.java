/*
 * Checks the OAuth signing helpers against fixed expected values: baseString builds the text to
 * sign from the method, URL and parameters, and hmacSha1 signs it with a key and returns Base64
 * text. A consumer-only key is also checked.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.data.MultiValuedMap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * OAuth 1.0a signing, against the example of the OAuth Core 1.0 specification (appendix A.5).
 */
public class OAuthTest {

    @Test
    void signsTheSpecificationExample() throws Exception {
        MultiValuedMap<String, String> params = new MultiValuedMap<>();
        params.putSingle("size", "original");
        params.putSingle("file", "vacation.jpg");
        params.putSingle("oauth_consumer_key", "dpf43f3p2l4k3l03");
        params.putSingle("oauth_token", "nnpp935s01sl7vtp");
        params.putSingle("oauth_signature_method", "HMAC-SHA1");
        params.putSingle("oauth_timestamp", "1191242096");
        params.putSingle("oauth_nonce", "kllo9940pd9333jh");
        params.putSingle("oauth_version", "1.0");

        // The expected text orders the parameters by name, not by insertion, so file comes before
        // the oauth_ entries and size comes last. It percent-encodes the URL and the joined
        // parameters again, so = and & inside them become %3D and %26.
        String baseString = OAuth.baseString("GET", "http://photos.example.net/photos", params);
        assertEquals("GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3Ddpf43f3p2l4k3l03"
                + "%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D1191242096"
                + "%26oauth_token%3Dnnpp935s01sl7vtp%26oauth_version%3D1.0%26size%3Doriginal", baseString);
        // The signing key is two secrets joined by &.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", OAuth.hmacSha1(baseString, "kd94hf93k423kf44&pfkkdhi9sl3r4s00"));
        // consumer-only signing uses the secret followed by '&' as key
        assertEquals("egQqG5AJep5sJ7anhXju1unge2I=", OAuth.hmacSha1("bs", OAuth.percentEncode("cs") + "&"));
    }
}
