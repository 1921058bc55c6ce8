/*
 * Holds the push-messaging constants and one helper, displayMessage, that broadcasts a text
 * message so a registered screen can show it.
 */
package ma.via.marocagenda.push;

import android.content.Context;
import android.content.Intent;

/**
 * Contient toutes les variables constantes utilisées par le projet.
 *
 */
public final class CommonUtilities {

    /**
     * Adresse du server sur lequel le script PHP est est utilisé
     */
    public static final String SERVER_URL = "http://agenda.example/gmc/register.php";

    /**
     * Numéro de projet Google utilisé pour envoyer des messages au client.
     *
     * IMPORTANT: Vous devez changer cette valeur par le numéro de projet à partir de la console API Google.
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * TAG utilisé à chaque ligne de LogCat
     */
    public static final String TAG = "AndroidPush GCM";

    /**
     * L'intent que cette activité diffuse à son activité principale pour que cette dernière l'affiche.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "ma.via.marocagenda.push.DISPLAY_MESSAGE";

    /**
     * Cle utilisée pour récuperer le message dans l'Intent de diffusion
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Permet de reveler le message dans l'activité principale.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers must register for DISPLAY_MESSAGE_ACTION and read the text under
        // EXTRA_MESSAGE; these two constants are the whole contract between sender and receiver.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The broadcast carries no target, so any receiver that filters on this action gets it,
        // and nothing is delivered if none is registered.
        context.sendBroadcast(intent);
    }
}
