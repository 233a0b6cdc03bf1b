// Stand-in for a sound card: these machines have none. Offers javax.sound one mixer, SoundCard.
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Registered in META-INF/services; hands javax.sound the one stand-in mixer. */
public final class SoundCardProvider extends MixerProvider {
    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SoundCard.INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == SoundCard.INFO) {
            return SoundCard.get();
        }
        throw new IllegalArgumentException("No such mixer: " + info);
    }
}
