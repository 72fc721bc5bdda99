package unnamed;

/**
 * Stand-in for an ad network's banner view.
 */
public class BannerAd {

    public void pause() {
    }

    public void resume() {
    }
}
