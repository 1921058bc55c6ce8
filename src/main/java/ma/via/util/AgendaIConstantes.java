/*
 * Endpoint URLs of the agenda service, each built by appending a script name to URL_ADRESSE.
 */
package ma.via.util;

public interface AgendaIConstantes {
	
		// URLs
		static final String URL_ADRESSE = "http://agenda.example/agenda/";
		static final String URL_CATEGORIES = URL_ADRESSE+"CategorieList.php";
		static final String URL_EVENTS = URL_ADRESSE+"AgendaList.php";
		/**
		 * Used by the search screen, which calls it with GET and four criteria parameters.
		 */
		static final String URL_RECHERCHE = URL_ADRESSE+"AgendaRechercheRes.php";
		static final String URL_AJOUT = URL_ADRESSE+"AgendaAjout.php";
		static final String URL_AJOUT_VOTE=URL_ADRESSE+"AgendaAjoutVote.php";
		static final String URL_CHECK_VOTE=URL_ADRESSE+"AgendaCheckVote.php";
		
}
