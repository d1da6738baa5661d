/*
 * Defines seven languages, each with a code and an id, and indexes them in VALUES by id; toString
 * lower-cases the code under Locale.ENGLISH, so the result does not depend on the default locale.
 */
package app.render;

import java.util.Locale;

public final class Language implements Indexed
{
	public static final Language[] VALUES;

	public static final Language ENGLISH;

	public static final Language FRENCH;

	public static final Language SPANISH;

	static
	{
		// reads Startup first so that class is initialised before the languages
		int stage = Startup.stage;

		ENGLISH = new Language("en", 0, "GB");
		Language[] languages = new Language[7];
		Language german = new Language("de", 1, "DE");
		FRENCH = new Language("fr", 2, "FR");
		Language portuguese = new Language("pt", 3, "BR");
		languages[0] = new Language("nl", 4, "NL");
		languages[1] = german;
		SPANISH = new Language("es", 5, "ES");
		languages[2] = new Language("es-mx", 6, "MX");
		languages[3] = ENGLISH;
		languages[4] = SPANISH;
		languages[5] = FRENCH;
		languages[6] = portuguese;

		VALUES = new Language[7];

		// The list order differs from the id order, so each language is placed at VALUES[id], e.g.
		// nl in slot 4, and a repeated id throws.
		for (Language language : languages)
		{
			if (VALUES[language.id] != null)
			{
				throw new IllegalStateException();
			}

			VALUES[language.id] = language;
		}
	}

	public Language(String language, int id, String rn)
	{
		code = language;
		this.id = id;
		// The Locale built from the code's first two letters and the region, e.g. es and MX for
		// es-mx, is not kept.
		new Locale(language.substring(0, 2), rn);
	}

	@Override
	public final String toString()
	{
		return code.toLowerCase(Locale.ENGLISH);
	}

	@Override
	public final int getId()
	{
		return id;
	}

	public final String code;

	public final int id;

}
