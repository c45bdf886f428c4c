/*
 * Stand-in for the MultiME bundler's runtime (not served by any registry):
 * the callback interface through which MultiME hands a canvas its own key
 * handlers back. Only the members the bundled programs use.
 */
package multime.misc;

public interface PublicKeys {
    void __keyPressed(int keyCode);

    void __keyReleased(int keyCode);

    void __keyRepeated(int keyCode);
}
