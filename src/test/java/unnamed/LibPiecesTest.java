package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import kotlin.KotlinNothingValueException;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.AbstractDecoder;
import kotlinx.serialization.encoding.AbstractEncoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.modules.SerializersModule;
import kotlinx.serialization.modules.SerializersModuleKt;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Rules of the library pieces in unnamed that work on their own values. */
@RunWith(RobolectricTestRunner.class)
public class LibPiecesTest {

    @Test
    public void valueEncoderContextTakesOneValuePerField() throws Exception {
        final List<Object> written = new ArrayList<>();
        ValueEncoderContext context = new ValueEncoderContext(new EncoderSink() {
            @Override
            public void encodeString(FieldDescriptor field, String value, boolean inline) {
                // Strings are recorded with the inline flag appended, so the result shows which
                // reset mode was in force.
                written.add(value + inline);
            }

            @Override
            public void encodeBoolean(FieldDescriptor field, boolean value, boolean inline) {
                written.add(value);
            }
        });
        // reset opens a new field, and its true flag reaches the sink as the inline argument,
        // giving the entry "atrue".
        context.reset(new FieldDescriptor(), true);
        context.add("a");
        try {
            // A second add for the same field must throw EncodingException; the final list has
            // only two entries, so the rejected false never reached the sink.
            context.add(false);
            fail("second value accepted");
        } catch (EncodingException expected) {
        }
        // A fresh reset allows one add again; the boolean sink ignores the inline flag, so this
        // entry reads just true.
        context.reset(new FieldDescriptor(), false);
        context.add(true);
        assertEquals("[atrue, true]", written.toString());
    }

    @Test
    public void responseInterceptorEmptyGivesNoFollowUpButNeedsResponse() {
        // Any non-null response gives null, meaning no follow-up, and a null first argument is
        // accepted.
        assertNull(ResponseInterceptor.EMPTY.intercept(null, new HttpResponse() { }));
        try {
            ResponseInterceptor.EMPTY.intercept(null, null);
            fail("null response accepted");
        } catch (NullPointerException expected) {
            // The message ends with the parameter name, which shows the check is on the response
            // and not on the first argument.
            assertTrue(expected.getMessage().endsWith("response"));
        }
    }

    @Test
    public void mainThreadRunnerRunsNowOrPostsWhenNested() throws Exception {
        final MainThreadRunner runner = new MainThreadRunner();
        final List<String> order = new ArrayList<>();
        final Resource<Object> inner = new TestResource(order, "inner", null, null);
        // Under Robolectric the test thread is the main looper's thread, so outer runs at once;
        // while it runs, it submits inner.
        runner.submit(new TestResource(order, "outer", runner, inner));
        // The nested submit was posted, not run inside the outer one.
        assertEquals("[outer start, outer end]", order.toString());
        // Draining the main looper runs the inner resource that was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[outer start, outer end, inner start, inner end]", order.toString());
        // This submit is not nested, so inner runs at once and adds its two entries: 4 + 2 = 6.
        runner.submit(inner);
        assertEquals(6, order.size());

        final Throwable[] thrown = new Throwable[1];
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runner.submit(inner);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        other.start();
        other.join();
        // A submit from another thread is refused with IllegalArgumentException, and the count
        // staying at 6 shows that nothing ran.
        assertTrue(thrown[0] instanceof IllegalArgumentException);
        assertEquals(6, order.size());
    }

    @Test
    public void imageRequestEncodeRunsTransformOnPayloadData() {
        // encode takes the payload's data ("pixels") and passes it through the transform, so the
        // expected bytes are those of the upper-cased text.
        ImageRequest request = ImageRequest.builder()
                .setPayload(new RequestEvent<String>() {
                    @Override
                    public String getData() {
                        return "pixels";
                    }
                })
                .setTransform(new PayloadTransformer<String, byte[]>() {
                    @Override
                    public byte[] apply(String input) {
                        return input.toUpperCase().getBytes(StandardCharsets.UTF_8);
                    }
                })
                .setTarget(new Destination() { })
                .setName("cover")
                .setEncoder(new PayloadEncoding() { })
                .build();
        assertArrayEquals("PIXELS".getBytes(StandardCharsets.UTF_8), request.encode());
        assertEquals("cover", request.getName());
    }

    @Test
    public void imageResourceWrapperHoldsExactlyOneResource() {
        Resource<Bitmap> bitmap = new SizedResource<>(10);
        Resource<GifResource> gif = new SizedResource<>(20);
        // getSize comes from whichever resource is present: 10 from the bitmap side, 20 from the
        // gif side.
        assertEquals(10, new ImageResourceWrapper(bitmap, null).getSize());
        assertEquals(20, new ImageResourceWrapper(null, gif).getSize());
        // The two pairs that must be refused are both present and both absent; the casts are
        // unchecked because the pairs sit in an Object array.
        for (Object[] pair : new Object[][] {{bitmap, gif}, {null, null}}) {
            try {
                new ImageResourceWrapper((Resource<Bitmap>) pair[0], (Resource<GifResource>) pair[1]);
                fail("both or neither accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void engineKeyComparesComponentsByIdAndLeavesTranscoderOutOfDiskKey() throws Exception {
        // The signature adds the same single byte for every key built here, so any difference
        // between disk keys comes from the other parts.
        Key signature = new Key() {
            @Override
            public void updateDiskCacheKey(MessageDigest digest) {
                digest.update((byte) 7);
            }
        };
        // The keys differ only in the argument their names point to. sameIds is built from fresh
        // Id objects, and Id has no equals of its own, so EngineKey equality must compare ids, not
        // objects.
        EngineKey key = engineKey(signature, 100, 200, "fit", "t1");
        EngineKey sameIds = engineKey(signature, 100, 200, "fit", "t1");
        EngineKey otherTranscoder = engineKey(signature, 100, 200, "fit", "t2");
        EngineKey noTransformation = engineKey(signature, 100, 200, null, "t1");
        EngineKey otherSize = engineKey(signature, 200, 100, "fit", "t1");

        assertEquals(key, sameIds);
        assertEquals(key.hashCode(), sameIds.hashCode());
        assertNotEquals(key, otherTranscoder);
        // A missing transformation must differ from a present one in both directions, so equals
        // has to handle null on either side.
        assertNotEquals(key, noTransformation);
        assertNotEquals(noTransformation, key);
        assertNotEquals(key, otherSize);

        // The transcoder takes part in equality but not in the disk key: changing only it leaves
        // the hash the same, while a change of size or transformation changes it.
        assertArrayEquals(diskKey(key), diskKey(otherTranscoder));
        assertFalse(MessageDigest.isEqual(diskKey(key), diskKey(otherSize)));
        assertFalse(MessageDigest.isEqual(diskKey(key), diskKey(noTransformation)));
        // The safe key holds only the id and the signature.
        assertEquals(key.getSafeKey(), otherSize.getSafeKey());
        // Both calls return the very same object, so the safe key is computed once and kept.
        assertSame(key.getSafeKey(), key.getSafeKey());
    }

    @Test
    public void serializerLookupReturnsFoundStrategyOrThrows() {
        // The built-in String serializer serves only as a recognisable object, compared by
        // identity below.
        final SerializationStrategy<String> found = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);
        SerializerProvider<String> provider = new SerializerProvider<String>() {
            @Override
            public SerializationStrategy<String> findSerializer(Encoder encoder, String value) {
                // An empty value makes the provider find nothing, which is the case
                // serializeOrThrow must turn into an exception.
                return value.isEmpty() ? null : found;
            }

            @Override
            public DeserializationStrategy<? extends String> findDeserializer(Decoder decoder, String name) {
                return null;
            }

            @Override
            public String getSerialName() {
                return "Base";
            }
        };
        // AbstractEncoder leaves only the serializers module to supply, and an empty module is
        // given.
        Encoder encoder = new AbstractEncoder() {
            @Override
            public SerializersModule getSerializersModule() {
                return SerializersModuleKt.getEmptySerializersModule();
            }
        };
        // For "x" the provider returns found, and exactly that object must come back.
        assertSame(found, SerializerUtilsKt.serializeOrThrow(provider, encoder, "x"));
        try {
            SerializerUtilsKt.serializeOrThrow(provider, encoder, "");
            fail("missing serializer returned");
        } catch (KotlinNothingValueException expected) {
        }
        // This decoder reports that there are no elements; findDeserializer above always gives
        // null, so deserializeOrThrow must throw for any name.
        Decoder decoder = new AbstractDecoder() {
            @Override
            public SerializersModule getSerializersModule() {
                return SerializersModuleKt.getEmptySerializersModule();
            }

            @Override
            public int decodeElementIndex(SerialDescriptor descriptor) {
                return CompositeDecoder.DECODE_DONE;
            }
        };
        try {
            SerializerUtilsKt.deserializeOrThrow(provider, decoder, "Sub");
            fail("missing deserializer returned");
        } catch (KotlinNothingValueException expected) {
        }
    }

    /**
     * Fixes the source as "photo.jpg" and the decoder id as "decode", and leaves the other
     * optional parts null. A null transformation becomes no transformation at all, not an Id.
     */
    private static EngineKey engineKey(Key signature, int width, int height, String transformation, String transcoder) {
        return new EngineKey("photo.jpg", signature, width, height, new Id("decode"), null,
                transformation == null ? null : new Id(transformation), null, new Id(transcoder), null);
    }

    /**
     * Computes SHA-256 over whatever the key writes into the digest, so that two keys' disk
     * contributions can be compared as byte arrays.
     */
    private static byte[] diskKey(Key key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    /** A component (decoder, transformation or transcoder) known by its id. */
    private static class Id implements ResourceDecoder, Transformation, ResourceTranscoder {
        /**
         * One class stands for all three component kinds, so a single constructor call gives a
         * decoder, a transformation or a transcoder.
         */
        private final String id;

        Id(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    /**
     * A resource whose size is fixed when it is built; execute does nothing, as these tests only
     * read getSize.
     */
    private static class SizedResource<T> implements Resource<T> {
        private final int size;

        SizedResource(int size) {
            this.size = size;
        }

        @Override
        public int getSize() {
            return size;
        }

        @Override
        public void execute() {
        }
    }

    /**
     * Records "name start" and "name end" around its run. When given a nested resource, it submits
     * that resource in between, which is how a submit from inside running work arises.
     */
    private static class TestResource implements Resource<Object> {
        private final List<String> order;
        private final String name;
        private final MainThreadRunner runner;
        private final Resource<Object> nested;

        TestResource(List<String> order, String name, MainThreadRunner runner, Resource<Object> nested) {
            this.order = order;
            this.name = name;
            this.runner = runner;
            this.nested = nested;
        }

        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public void execute() {
            order.add(name + " start");
            if (nested != null) {
                // This is the nested call: it must be posted and not run, or inner's entries would
                // appear between outer's.
                runner.submit(nested);
            }
            order.add(name + " end");
        }
    }
}
