/*
 * Runs BluzClient and CommandSender under Robolectric over linked IBluzIO ends, where one end
 * plays the speaker and the other is read by the code under test. Each test registers listeners,
 * lets replies flow, then uses await to poll until the expected number of callbacks has arrived.
 * Only then does it compare their text, in order.
 */
package bluz;

import android.app.Application;

import com.actions.ibluz.device.SpeakerDevice;
import com.actions.ibluz.factory.BluzLink;
import com.actions.ibluz.factory.IBluzIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zenlero.bcat.AppHarness.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluzClientTest {

    /**
     * MIN is passed in argument slots of sent commands, and the third test shows it arrives
     * unchanged.
     */
    private static final int MIN = Integer.MIN_VALUE;

    @Test
    public void clientQueriesTheSpeakerAndTurnsItsRepliesIntoCallbacks() {
        IBluzIO io = SpeakerDevice.place("C9:A0:33:00:00:22").accept(speaker -> { }, null);
        BluzClient client = new BluzClient(io);
        List<String> got = new ArrayList<>();
        client.registerSongListListener(songs -> got.add(songs.size() + " " + songs.get(3).name));
        client.registerProgressListener((header, music, extra, spi, bt, audio) -> got.add(header.type + " " + music.duration));
        client.requestLyrics(45000, 0, lyrics -> got.add(lyrics.size() + " " + lyrics.get(0).text));
        // This polls until all three listeners have added an entry; assertEquals then also fixes
        // the order in which they arrived.
        await(() -> got.size() == 3);
        assertEquals(asList("4 Rainy Day", "1 185000", "1 Morning light on the floor"), got);
        io.close();
    }

    @Test
    public void clientDecodesRecordsBoundsCountsAndPassesUnknownReplies() {
        // The two ends of a BluzLink are connected, so writes on one are read by the other. Here
        // the test speaks as the device and BluzClient reads the app end.
        BluzLink link = new BluzLink(null);
        CommandSender speaker = new CommandSender(link.device);
        BluzClient client = new BluzClient(link.app);
        List<String> got = new ArrayList<>();
        client.requestLyrics(0, 0, lyrics -> got.add("lyrics " + lyrics.size() + " " + lyrics.get(1).text));
        client.registerSongListListener(songs -> got.add("songs " + songs.size()));
        client.registerProgressListener((header, music, extra, spi, bt, audio) ->
                got.add("progress " + header.type + " " + (music == null) + " " + bt.index + "/" + bt.count));
        client.setCustomDataListener(data -> got.add("custom " + Integer.toHexString(data.what) + " " + data.arg1 + " " + data.arg2 + " " + data.data.length));

        // Two serialized lyric records are joined into one payload. The expected "lyrics 2 two"
        // shows the client splits them back into two records.
        byte[] lyrics = concat(new BluzTypes.LyricEntry(0, "one").toBytes(), new BluzTypes.LyricEntry(900, "two").toBytes());
        speaker.send(0x4114, MIN, 5, lyrics);
        // Two single-song replies are sent, yet the expected output holds a single "songs 1"
        // entry.
        speaker.send(0x4131, 1, MIN, new BluzTypes.SongEntry(0, "a").toBytes());
        speaker.send(0x4131, 1, MIN, new BluzTypes.SongEntry(0, "b").toBytes());
        // Per the expected output, this payload gives header type 13, a null music record and bt
        // index 2 of count 7.
        speaker.send(0x4100, MIN, MIN, new byte[]{13, 1, 0, 2, 0, 7});
        // An unknown command with null data still reaches the custom listener, with its arguments
        // as sent and a zero-length array.
        speaker.send(0x4999, 3, -4, null);
        await(() -> got.size() == 4);
        assertEquals(asList("lyrics 2 two", "songs 1", "progress 13 true 2/7", "custom 4999 3 -4 0"), got);
        link.close();
    }

    @Test
    public void commandSenderFramesSurviveSplitAndJoinedReads() throws Exception {
        BluzLink out = new BluzLink(null);
        new CommandSender(out.app).send(0xF123, MIN, -2, null);
        new CommandSender(out.app).send(0x4312, 7, 8, new byte[]{1, 2, 3});
        // A frame with no data is 14 bytes, and one with 3 data bytes is 17, so a frame is 14
        // bytes plus its data.
        byte[] wire = concat(read(out.device, 14), read(out.device, 17));
        // The command's high byte leads the frame.
        assertEquals(0xF1, wire[0] & 0xFF);
        // Offset 24 is byte 10 of the second frame, which starts at 14, and holds its data length
        // 3 as a big-endian int.
        assertEquals(3, ByteBuffer.wrap(wire, 24, 4).getInt());

        BluzLink in = new BluzLink(null);
        CommandSender receiver = new CommandSender(in.app);
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        receiver.setCallback((what, argv, argc, data) -> got.add(Integer.toHexString(what) + " " + argv + " " + argc + " " + Arrays.toString(data)));
        receiver.start();
        // Splitting at 5 and 20 cuts the first frame across two writes and puts the start of the
        // second frame in the same write as the end of the first, so the receiver must reassemble
        // both.
        in.device.write(Arrays.copyOfRange(wire, 0, 5));
        in.device.write(Arrays.copyOfRange(wire, 5, 20));
        in.device.write(Arrays.copyOfRange(wire, 20, wire.length));
        await(() -> got.size() == 2);
        assertEquals(asList("f123 " + MIN + " -2 []", "4312 7 8 [1, 2, 3]"), got);

        // After setEnabled(false), a whole pair of frames produces no callbacks. join waits up to
        // a second for the receiver thread after close.
        receiver.setEnabled(false);
        in.device.write(wire);
        in.close();
        receiver.join(1000);
        assertEquals(2, got.size());
    }

    private static byte[] read(IBluzIO io, int n) throws Exception {
        byte[] b = new byte[n];
        // This asserts that all n bytes arrive in a single read call.
        assertEquals(n, io.read(b, 0, n));
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
