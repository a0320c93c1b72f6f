/*
 * Robolectric tests of the PIN-protected core, each getting it from the application through the
 * open helper with PIN 1234. One test checks that a wrong PIN raises SQLCipher's SQLiteException,
 * one walks an identity from creation through update to deletion, and one verifies an RSA
 * signature against the stored public key and then saves a certificate issued for that key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The core: the database that the PIN opens, identities, signing and certificates.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Both steps run on every call, so a test can pass the PIN again after the state check turned
     * false and expect it to be true.
     */
    private ᗀ open(String pin) throws Throwable {
        ᗀ core = (ᗀ) ᗀ.\u02ca(RuntimeEnvironment.getApplication());
        core.\u02ca(pin);
        return core;
    }

    @Test
    public void theRightPinOpensTheDatabaseAndAWrongOneFails() throws Throwable {
        ᗀ core = open("1234");
        assertTrue(core.\u02ca());
        core.\u1fbe();
        assertFalse(core.\u02ca());
        // The wrong PIN must throw; the catch then expects the same query that was false before to
        // stay false.
        try {
            core.\u02ca("9999");
            fail("a wrong PIN opened the database");
        } catch (net.sqlcipher.database.SQLiteException expected) {
            assertFalse(core.\u02ca());
        }
        assertTrue(open("1234").\u02ca());
    }

    @Test
    public void anIdentityIsCreatedRenamedAndDeleted() throws Throwable {
        ᗀ core = open("1234");
        String uuid = core.createIdentity("Work", 3);
        assertEquals(Integer.valueOf(1), core.\u0971\u1fbe());
        assertFalse(core.\u02cb\u0971("Work"));
        core.updateIdentity(uuid, "Home", 5);
        assertEquals("Home", core.\u1fbe(uuid));
        assertEquals(5, core.\u0971\u02ce(uuid));
        // With no certificate stored, the first identity reports validity 2; the certificate test
        // expects 1 once one is saved.
        assertEquals(2L, core.\u141d\u02cb().get(0).validity);
        assertTrue(core.\u02cf\u0971(uuid));
        assertEquals(Integer.valueOf(0), core.\u0971\u1fbe());
        assertNull(core.\u02ce(uuid));
    }

    @Test
    public void aSignatureVerifiesWithTheStoredPublicKeyAndASavedCertificateIsNoLongerMissing() throws Throwable {
        ᗀ core = open("1234");
        String uuid = core.createIdentity("Bank", 1);
        // The stored key is Base64 without line wraps over X.509 SubjectPublicKeyInfo bytes, so it
        // decodes straight into an RSA PublicKey.
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(core.\u02ce(uuid), Base64.NO_WRAP)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update("record".getBytes());
        assertTrue(verifier.verify(Base64.decode(core.\u02cf(uuid, "record"), Base64.NO_WRAP)));

        assertTrue(core.\u02ca\u141d());
        // A throwaway CA key pair signs a certificate with serial 1 whose subject is CN plus the
        // identity's uuid and the identity's own key, valid for 86400000 ms, which is 24 hours
        // from now.
        KeyPair ca = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        byte[] certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Principal("CN=Test CA"), BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                new X500Principal("CN=" + uuid), publicKey).build(new JcaContentSignerBuilder("SHA256withRSA")
                .build(ca.getPrivate()))).getEncoded();
        // The DER bytes go in as unwrapped Base64, and the call must answer this identity's uuid.
        assertEquals(uuid, core.\u02ca\u0971(Base64.encodeToString(certificate, Base64.NO_WRAP)));
        assertFalse(core.\u02ca\u141d());
        assertNotNull(core.\u02cf(uuid));
        assertEquals(1L, core.\u141d\u02cb().get(0).validity);
    }
}
