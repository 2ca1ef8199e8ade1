// Stand-in for a game's activity: the host program's part, with the engine in native code.
package org.dalsanex.host;

import org.dalsanex.lib.StellaNativeActivity;

public class GameActivity extends StellaNativeActivity {}
