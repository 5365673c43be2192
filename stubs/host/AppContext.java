// Stand-in for the Flutter activity base: it creates the engine and hands it to the app's hook.
package host;

import android.app.Activity;
import android.os.Bundle;

public class AppContext extends Activity {
    public Engine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.engine = new Engine();
        configureEngine(this.engine);
    }

    // The engine hook: the app registers its channels here.
    public void configureEngine(Engine engine) {
    }
}
