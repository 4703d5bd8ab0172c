package nlk.wordnet.wordnetWindow;

import java.util.Vector;

import nlk.wordnet.comm.WNCommSupplier;

import us.quadenia.wordnet.client.WNClient;
import us.quadenia.wordnet.client.WNCommListener;
import us.quadenia.wordnet.common.ParsedWord;
import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.Synset;

/**
*	Brings the Wordnet objects to be used by the WordnetWindow View and Controller
*	in order to show the Wordnet data.
*/

public class WordnetDisplaySupplier
{
	
	/**
	 * 	Creates a new object and registers the interestedObject as an
	 *  interested WNCommListener, so it is told the status of the
	 *  connection to the server.
	 * 	@param interestedObject the interested WNCommListener. 
	 */
	public WordnetDisplaySupplier ( WNCommListener interestedObject )
	{
		// register the listener to know when the server is down
		
		WNCommSupplier wnCommSupplier = WNCommSupplier.getInstance();
		// The listener is registered before init() runs, and the client is fetched only after
		// init().
		wnCommSupplier.registerCommListener( interestedObject );
		wnCommSupplier.init();
		// _wnClient is static, so each new supplier replaces the client used by every instance.
		_wnClient = wnCommSupplier.getClient();
	}
	
    /**
     * Returns one object for each word (or phrase) the Wordnet client
     * recognizes in the given text.
     *
     * @param text the list of Concept Words to look for.
     * @return     the list of objects, each object corresponding to each word(or
     *             phrase) that appears in the list, or null.
     */	
	public WordnetDisplayObject[] getWords( String text )
	{
		WordnetDisplayObject[] response = null;
		if ( text != null )
		{
			ParsedWord[] parsed_word = _wnClient.getStringWordsInText(text,false);
			if ( parsed_word != null )
			{
				response = new WordnetDisplayObject[parsed_word.length];
				for ( int i=0; i<parsed_word.length; i++ )
				{
					// Each result keeps the recognised form as its word and the text as it
					// appeared as original text.
					response[i] =   new WordnetDisplayObject(parsed_word[i]._knownWord,
															parsed_word[i]._originalWord);
				}
			}
		}
		// Null when text is null or the client returns null.
		return response;
	}
	
	/**
	 * 	Asks for the synset list for a words received in the object.
	 * If it's a String the Synsets are sorted by the contextText provided,
	 * if it's a synset it will just compose the correspondent WNDispayObject
	 * @param wnObjectToBeExpanded the WNDisplayObject to be expanded
	 * @param contextText	  the context text that contains the string
	 * 						  from which the word was taken.
	 * @return	the list of expanded WNObjects
	 */
	public WordnetDisplayObject[] getSenseList 
	(
		WordnetDisplayObject	wnObjectToBeExpanded,
		String					contextText
	)
	{
		WordnetDisplayObject[] response = null;

		Object wordnetObject = wnObjectToBeExpanded.getWordnetObject();
		String word = wnObjectToBeExpanded.getWord();
		
		// A synset needs no lookup: it is wrapped again with its type as section, and contextText
		// is ignored.
		if ( wordnetObject instanceof Synset )
		{
			// it can return an array with itself ...
			response = new WordnetDisplayObject[1];
			response[0] =
				new WordnetDisplayObject
					(	wordnetObject,
						word,
						wordnetObject.toString(),
						wnObjectToBeExpanded.getOriginalText(),
						((Synset)wordnetObject).getType()
					);
		}
		else if ( wordnetObject instanceof String )
		{
			// it's the word searched, so we can have more than one sense for that
			// context text provided
			Synset[] sensesOfWord = null;
			String formattedWord = (String) wordnetObject;
			// Without context the plain, unsorted lookup is used.
			if (contextText != null)
			{
				sensesOfWord = _wnClient.getSynsetsSortedByContext(
									contextText,
									formattedWord );
			}
			else
			{
				sensesOfWord = _wnClient.getSynsets( formattedWord );
			}
			if ( sensesOfWord != null ) // it's null for this word
			{
				response = new WordnetDisplayObject[sensesOfWord.length];
				for ( int i=0; i<sensesOfWord.length; i++ )
				{
					response[i] =		
						new WordnetDisplayObject(	sensesOfWord[i],
												formattedWord,
												sensesOfWord[i].toString(),
												wnObjectToBeExpanded.getOriginalText(),
												sensesOfWord[i].getType()
											);											
				}
			}
		}
		// Null when the object is neither a Synset nor a String, or no senses were found.
		return response;
	}
	
	/**
	 *	Asks for the semantic network related to the Synset:
	 * its synonyms, the words of the relevant semantic relations
	 * and the coordinated words.
	 * @param wnObjectToBeExpanded the WNDisplayObject to be expanded .
	 * @return the list of related words, or null if a lookup failed
	 */
	public WordnetDisplayObject[] getRelatedWordList
	( 
		WordnetDisplayObject wnObjectToBeExpanded 
	)
	{
		WordnetDisplayObject[] response = null;
		if ( wnObjectToBeExpanded != null )
		{
			Vector lastSynsets = new Vector<WordnetDisplayObject>();
			RelationType[]  relevant_rels = null;
        
			// The object must hold a Synset, as produced by getSenseList; a word-only object
			// throws ClassCastException here.
			Synset parent_synset = (Synset)wnObjectToBeExpanded.getWordnetObject();
			String word = wnObjectToBeExpanded.getWord();
			String[] syn_words = parent_synset.getWords();
			for( int i=0; i<syn_words.length; i++ )
			{
				// The word itself is left out of its own synonyms; the comparison is exact and
				// case-sensitive.
				if ( !syn_words[i].equals( word ))
				{
					lastSynsets.addElement(
									new WordnetDisplayObject ( 	
										parent_synset,
										syn_words[i],
										syn_words[i],
										wnObjectToBeExpanded.getOriginalText(),
										RelationType.SYNONYM
									));
				}
			}

			// Get the relevant semantic relations
			relevant_rels = RelationType.getRelevantSemanticRelations();
			RelationType rType;
			Synset[] syns;
			for( int i=0; i<relevant_rels.length; i++ )
			{
				rType = relevant_rels[i];
				syns = _wnClient.getRelated( parent_synset, rType );
				// A null from any relation lookup drops everything gathered so far and returns
				// null; an empty array just adds nothing.
				if ( syns == null )
					return null;
				for( int j=0; j<syns.length; j++ )
				{
					// Null synsets are skipped here, while the coordinate loop below reads every
					// entry.
					if(syns[j] != null)
					{
						syn_words = syns[j].getWords();
						for( int k=0; k<syn_words.length; k++ )
						{
							lastSynsets.addElement(
										new WordnetDisplayObject(	syns[j],
																	syn_words[k],
																	syn_words[k],
																	wnObjectToBeExpanded.getOriginalText(),
																	rType
																));
						}
					}
				}
			}

			// Get coordinate  
        
			syns = _wnClient.getCoordinated( parent_synset );
			if ( syns == null )
				return null;
			for( int i=0; i<syns.length; i++ )
			{
				syn_words = syns[i].getWords();   
				for( int j=0; j<syn_words.length; j++ )
				{
					// Coordinates get the plain string "Related to" as section, so
					// getObjectSection may return a RelationType or a String.
					lastSynsets.addElement(
								new WordnetDisplayObject(	syns[i],
                                              			syn_words[j],
                                              			syn_words[j],
														wnObjectToBeExpanded.getOriginalText(),
                                              			"Related to"
													));
				}
			}
			// Order is synonyms, then each relevant relation in turn, then coordinates; duplicate
			// words are kept.
			response = (WordnetDisplayObject[])lastSynsets.toArray(new WordnetDisplayObject[0]);
		}
		return response;
	}	
	
	/**
	 *	Extracts the String from which was derived the WordnetDisplayObject
	 * informed and puts it in a new WordnetDisplayObject passed to the viewer.
	 * @param wnObjectToBeExpanded the WNDisplayObject to be expanded (from itself).
	 * @return a new WordnetDisplayObject for the word
	 */	
	public WordnetDisplayObject  getWNDisplayObjectForWord
	(
		WordnetDisplayObject wnObjectToBeExpanded
	)
	{
		// The result is word-only, so passing it to getSenseList looks its senses up again.
		return new WordnetDisplayObject (	
				wnObjectToBeExpanded.getWord(), 
				wnObjectToBeExpanded.getOriginalText()
			);
	}
	
	private static WNClient     _wnClient = null;
}
