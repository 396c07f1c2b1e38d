package com.brarovel.jep.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Parser;
import com.brarovel.jep.configurableparser.matchers.ArrayAccessGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.CommentTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.FunctionGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.IdentifierTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.ListGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.ListOrBracketGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.OperatorTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.RoundBracketGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.StringTokenMatcher2;
import com.brarovel.jep.configurableparser.matchers.SymbolTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.TerminatorTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.TokenMatcher;
import com.brarovel.jep.configurableparser.matchers.WhiteSpaceTokenMatcher;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A configurable parser designed to ease the creation of a parser for various domain specific
 * languages.
 * 
 * After setting up the matchers and filters, a ConfigurableParser
 * operates in three stages:
 * <ol>
 * <li> scan - identifies tokens using a set of TokenMatcher objects
 * <li> filter - applies a list of TokenFilters to the token list
 * <li> parse - creates a parse tree
 * </ol>
 * The defaults for each of these stages is
 * <ol>
 * <li> a tokenizer from {@link Tokenizer.StandardTokenizerFactory} using the added token matchers
 * <li> No filters by default, the {@link WhiteSpaceCommentFilter} removes whitespace and comments
 * <li> {@link ShuntingYard} shunting yard algorithm with the list of grammar matchers
 * </ol>
 * Token matchers, filters and grammar matchers are set up using the builder methods
 * such as {@link #addTokenMatcher(TokenMatcher)} and {@link #addGrammarMatcher(GrammarMatcher)}.
 */
public class ConfigurableParser implements Parser {

	private static final long serialVersionUID = 300L;

	/**
	 * Token matchers, token filters and grammar matchers. The (Jep, ConfigurableParser)
	 * constructor shares these lists with its base, so additions through either parser show up in
	 * both.
	 */
	protected final List<TokenMatcher> m;
	protected final List<TokenFilter> filters;
	protected final List<GrammarMatcher> g;
	/**
	 * Created by restart and not serialized; scan() and continueParse() need a prior restart or
	 * scan(Reader), otherwise tk is null.
	 */
	protected transient Tokenizer tk=null;
	protected transient Jep jep = null;
	/**
	 * One instance each: addOperatorTokenMatcher, getOperatorTokenMatcher and addSymbols append
	 * these same objects to m on every call.
	 */
	protected OperatorTokenMatcher otm = null;
	protected SymbolTokenMatcher stm = null;
	/**
	 * Both may be replaced during init by factories found among the Jep's additional components.
	 */
	protected GrammarParserFactory gpf;
	protected TokenizerFactory tf;

	/**
	 * Standard constructor. The token matcher and grammar matcher list is empty.
	 */
	public ConfigurableParser() {
		// stm and otm exist from the start but are only placed in m when addSymbols or
		// addOperatorTokenMatcher is called.
		m = new ArrayList<>();
		filters = new ArrayList<>();
		g = new ArrayList<>();
		stm = new SymbolTokenMatcher();
		otm = new OperatorTokenMatcher();
		gpf = new ShuntingYard.ShuntingYardGrammarParserFactory();
		tf = new Tokenizer.StandardTokenizerFactory();
	}

	/**
	 * Constructs a new ConfigurableParser reusing the components
	 * from the base parser.
	 * 
	 * @param base the base parser whose components will be used
	 */
	public ConfigurableParser(ConfigurableParser base) {
		m = new ArrayList<>();
		filters = new ArrayList<>();
		g = new ArrayList<>();
		// New lists holding the base's matcher, filter and factory objects, so later additions
		// stay separate while the component objects themselves are shared.
		for(TokenMatcher tm: base.getTokenMatchers())
			addTokenMatcher(tm);
		for(TokenFilter tf: base.getTokenFilters())
			addTokenFilter(tf);
		for(GrammarMatcher gm: base.getGrammarMatchers())
			addGrammarMatcher(gm);
		this.tf = base.getTokenizerFactory();
		this.gpf = base.getGrammarParserFactory();
		// getOperatorTokenMatcher also appends base's otm to base's own matcher list. The cast
		// holds since it returns the otm field, declared as OperatorTokenMatcher.
		this.otm = (OperatorTokenMatcher) base.getOperatorTokenMatcher();
		this.stm = base.getSymbolTokenMatcher();
	}

	/**
	 * Constructs a new ConfigurableParser reusing the components
	 * from the base parser. This constructor does not create new collections
	 * but references the collections from the base parser.
	 * 
	 * @param j the new Jep instance
	 * @param base the base parser whose components will be used
	 */
	public ConfigurableParser(Jep j, ConfigurableParser base) {
		// No copying: the lists and matchers are the base's own objects, and only jep differs.
		this.m = base.m;
		this.filters = base.filters;
		this.g = base.g;
		this.stm = base.stm;
		this.otm = base.otm;
		this.gpf = base.gpf;
		this.tf = base.tf;
		this.jep=j;
	}

	/** Initialisation. */
	@Override
	public void init(Jep jep) {
		this.jep = jep;
		// Components are initialised in list order; with shared lists this also re-initialises the
		// base parser's components against the new Jep.
		for(TokenMatcher tm:m) {
			tm.init(jep);
		}
		for(TokenFilter tf:filters) {
			tf.init(jep);
		}
		for(GrammarMatcher gm:g) {
			gm.init(jep);
		}
		// Runs after the matchers are initialised; if several factories of one kind are present,
		// the last one in the list wins.
		for(JepComponent c : jep.getAdditionalComponents()) {
			if(c instanceof GrammarParserFactory)
				this.setGrammarParserFactory((GrammarParserFactory) c);
			if(c instanceof TokenizerFactory)
				this.setTokenizerFactory((TokenizerFactory) c);
		}
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.Parser#parse(java.io.Reader)
	 */
	@Override
	public Node parse(Reader stream) throws ParseException {
		// A null token list means no input; a null tree from the parse step is reported with the
		// same message.
		List<Token> tokens = scan(stream);
		if(tokens==null) {
			throw new ParseException(JepMessages.getString("configurableparser.ConfigurableParser.EmptyInput"));
		}
		Iterator<Token> it = filter(tokens);
		Node node = parse(it);
		if(node==null) {
			throw new ParseException(JepMessages.getString("configurableparser.ConfigurableParser.EmptyInput"));
		}
		return node;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.Parser#restart(java.io.Reader)
	 */
	@Override
	public void restart(Reader stream) {
		BufferedReader br;
		// An existing BufferedReader is used as is rather than wrapped a second time.
		if(stream instanceof BufferedReader)
			br=(BufferedReader) stream;
		else
			br = new BufferedReader(stream);
		// A fresh tokenizer replaces any earlier one, discarding its position in the previous
		// stream.
		tk = tf.newInstance(this,br);
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.Parser#continueParse()
	 */
	@Override
	public Node continueParse() throws ParseException {
		// Only returns a node, or null at end of input; empty token lists, lists the filters
		// reduce to nothing, and null parse results are skipped and the next statement is scanned.
		while(true) {
			List<Token> tokens = scan();
			if(tokens==null) return null;
			if(tokens.size()==0) continue;
			Iterator<Token> it = filter(tokens);
			if(it.hasNext()) {
				Node node = parse(it);
				if(node!=null) return node;
			}
		}
	}

	/**
	 * Scans a {@link Reader} input stream.
	 * @param stream the stream
	 * @return a list of tokens
	 * @throws ParseException if scanning failed.
	 */
	public List<Token> scan(Reader stream) throws ParseException {
		// Each call starts a new tokenizer on the given stream.
		restart(stream);
		return tk.scan();
	}

	/**
	 *  Scans an existing {@link Reader} input stream
	 * @return a list of tokens
	 * @throws ParseException if scanning failed.
	 */
	public List<Token> scan() throws ParseException {
		return tk.scan();
	}

	/**
	 * Filters a list of tokens using the list of {@link TokenFilter}s.
	 * 
	 * @param input input list of tokens
	 * @return an iterator over the token filter result
	 * @throws ParseException if filtering failed.
	 */
	public Iterator<Token> filter(List<Token> input) throws ParseException {
		// Each filter wraps the iterator of the one before, so filters run in the order added;
		// with no filters the raw token iterator is returned.
		Iterator<Token> it = input.iterator();
		for(TokenFilter f:filters) {
			it = f.filter(it);
		}
		return it;
	}

	/**
	 * Parses a filtered token list using the list of {@link GrammarMatcher}.
	 * 
	 * @param it the iterator for a filtered list of tokens
	 * @return the generated parse tree
	 * @throws ParseException if parsing failed.
	 */
	public Node parse(Iterator<Token> it) throws ParseException {
		// A new grammar parser is made per call, so a factory set since the last parse takes
		// effect here.
		GrammarParser sy = gpf.newInstance(this);
		Node node = sy.parse(it);
		return node;
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}

	///////////////////////////////////////////////////////////
	// Builder methods

	/**
	 * Adds a {@link TokenMatcher} object to this parsers list
	 * @param tm the TokenMatcher object
	 * @return the TokenMatcher object
	 */
	public TokenMatcher addTokenMatcher(TokenMatcher tm) {
		m.add(tm);
		return tm;
	}

	/**
	 * Returns the current list of {@link TokenMatcher} objects.
	 * @return The token matcher list
	 */
	public List<TokenMatcher> getTokenMatchers() {
		return m;
	}

	/**
	 * Adds a {@link GrammarMatcher} object to this parsers list
	 * @param gm  the GrammarMatcher object
	 * @return the GrammarMatcher object
	 */
	public GrammarMatcher addGrammarMatcher(GrammarMatcher gm) {
		g.add(gm);
		return gm;
	}

	public List<GrammarMatcher> getGrammarMatchers() {
		return g;
	}

	/**
	 * Adds matchers for one line  # style comments.
	 * Uses {@link CommentTokenMatcher#hashCommentMatcher()}
	 * @return the generated token matcher
	 */
	public TokenMatcher addHashComments() {
		TokenMatcher tm = CommentTokenMatcher.hashCommentMatcher();
		m.add(tm);
		return tm;
	}

	/**
	 * Adds matchers for c-type comments style comment delimiters 
	 * Uses {@link CommentTokenMatcher#slashStarCommentMatcher()} and
	 * {@link CommentTokenMatcher#multiLineSlashStarCommentMatcher()} and
	 * {@link CommentTokenMatcher#slashSlashCommentMatcher()}
	 */
	public void addSlashComments() {
		m.add(CommentTokenMatcher.slashStarCommentMatcher());
		m.add(CommentTokenMatcher.multiLineSlashStarCommentMatcher());
		m.add(CommentTokenMatcher.slashSlashCommentMatcher());

	}
	
	/**
	 * Adds a matcher for double quoted strings.
	 * Uses {@link StringTokenMatcher2#doubleQuoteStringMatcher()}
	 * @return the added TokenMatcher
	 */
	public TokenMatcher addDoubleQuoteStrings() {
		TokenMatcher tm = StringTokenMatcher2.doubleQuoteStringMatcher();
		m.add(tm);
		return tm;
	}
	
	/**
	 * Adds a matcher for single quoted strings.
	 * Uses {@link StringTokenMatcher2#singleQuoteStringMatcher()}
	 * @return the added TokenMatcher
	 */
	public TokenMatcher addSingleQuoteStrings() {
		TokenMatcher tm = StringTokenMatcher2.singleQuoteStringMatcher();
		m.add(tm);
		return tm;
	}


	/**
	 * Adds the default whitespace matcher.
	 * @return the generated token matcher
	 */
	public TokenMatcher addWhiteSpace() {
		TokenMatcher tm = WhiteSpaceTokenMatcher.defaultWhiteSpaceTokenMatcher();
		m.add(tm);
		return tm;
	}

	/**
	 * Adds a  {@link TokenFilter} that removes white space and comments.
	 * @return the generated token filter
	 */
	public TokenFilter addWhiteSpaceCommentFilter() {
		TokenFilter wscf = new WhiteSpaceCommentFilter();
		filters.add(wscf);
		return wscf;
	}

	/**
	 * Adds a matcher for numbers including an optional exponent
	 * @return the generated token matcher
	 */
	public TokenMatcher addExponentNumbers() {
		TokenMatcher tm = NumberTokenMatcher.exponentNumberTokenMatcher();
		m.add(tm);
		return tm;
	}

	/**
	 * Adds a matcher for numbers
	 * @return the generated token matcher
	 */
	public TokenMatcher addSimpleNumbers() {
		TokenMatcher tm =  NumberTokenMatcher.defaultNumberTokenMatcher();
		m.add(tm);
		return tm;
	}
	
	/**
	 * Adds the OperatorTokenMatcher to the token matcher list.
	 * @return the OperatorTokenMatcher for this parser.
	 */
	public TokenMatcher addOperatorTokenMatcher() {
		m.add(otm);
		return otm;
	}


	/**
	 * Also adds the OperatorTokenMatcher to the token matcher list.
	 * @return the OperatorTokenMatcher for this parser.
	 */
	public TokenMatcher getOperatorTokenMatcher() {
		// Each call appends otm to m, as addOperatorTokenMatcher does.
		m.add(otm);
		return otm;
	}
	
	/**
	 * Adds the given symbols to this parsers list of symbols.
	 * Symbols are matches using exact string matching
	 * @param symbols  the list of symbols which needs to be matched.
	 * @return  the generated token matcher for these symbols
	 */
	public TokenMatcher addSymbols(String... symbols) {
		// stm is appended to m on each call, so two calls list it twice; symbols accumulate in the
		// single stm.
		m.add(stm);
		for(String sym:symbols) {
			SymbolToken ropen = new SymbolToken(sym);
			stm.add(ropen);
		}
		return stm;
	}

	/**
	 * @return the SymbolTokenMatcher of this parser.
	 */
	public SymbolTokenMatcher getSymbolTokenMatcher() {
		return stm;
	}
	
	/**
	 * @param sym the symbol
	 * @return the symbol token for the given symbol, as found by the SymbolTokenMatcher.
	 */
	public SymbolToken getSymbolToken(String sym) {
		return stm.getSymbolToken(sym);
	}

	/**
	 * @param s the text of a token
	 * @return the token which the first token matcher that matches the whole of s produces,
	 * or null if there is none. A matcher which finds a malformed token is passed over.
	 */
	public Token getToken(String s) {
		for (TokenMatcher tm : m) {
			try {
				Token t = tm.match(s);
				if (t != null && t.getLength() == s.length())
					return t;
			} catch (ParseException e) {
				// not a token of this matcher
			}
		}
		return null;
	}
	
	/**
	 * Marks the given symbol tokens as allowing implicit multiplication
	 * on their right hand side.
	 *  
	 * @param symbols the list of symbol strings
	 */
	public void setImplicitMultiplicationSymbols(String...symbols) {
		for(String sym:symbols) {
			// The symbol must already have been added with addSymbols.
			SymbolToken st = getSymbolToken(sym);
			st.setRhsImpMul(true);
		}
	}

	/**
	 * Adds a matcher for identifiers.
	 * Uses {@link IdentifierTokenMatcher#basicIdentifierMatcher()}
	 * @return the generated token matcher
	 */
	public TokenMatcher addIdentifiers() {
		TokenMatcher tm =  IdentifierTokenMatcher.basicIdentifierMatcher();
		m.add(tm);
		return tm;
	}

	/**
	 * Adds a matcher for semi-colon ';' statement terminators.
	 * @return the generated token matcher
	 */
	public TokenMatcher addSemiColonTerminator() {
		TerminatorTokenMatcher ttm = TerminatorTokenMatcher.semiColonTerminatorMatcher();
		m.add(ttm);
		return ttm;
	}


	/**
	 * Adds a {@link GrammarMatcher} for standard  () brackets.
	 * The pair of symbols must already have been added using the {@link #addSymbols(String...)} method
	 * @param open the open bracket
	 * @param close the close bracket
	 * @return the generated grammar matcher
	 */
	public GrammarMatcher addBracketMatcher(String open, String close) {
		// Symbols are looked up now, so addSymbols must be called before this method; the same
		// holds for the other matcher builders below.
		SymbolToken ropen = getSymbolToken(open);
		SymbolToken rclose = getSymbolToken(close);
		GrammarMatcher gm = new RoundBracketGrammarMatcher(ropen, rclose);
		g.add(gm);
		return gm;
	}

	/**
	 * Adds a {@link GrammarMatcher} for function call style brackets.
	 * The symbols must already have been added using the {@link #addSymbols(String...)} method
	 * @param open the open bracket
	 * @param close the close bracket
	 * @param sep the symbol used to separate arguments
	 * @return the generated grammar matcher
	 */
	public GrammarMatcher addFunctionMatcher(String open, String close, String sep) {
		SymbolToken ropen = getSymbolToken(open);
		SymbolToken rclose = getSymbolToken(close);
		SymbolToken comma = getSymbolToken(sep);
		GrammarMatcher gm = new FunctionGrammarMatcher(ropen, rclose, comma);
		g.add(gm);
		return gm;
	}

	/**
	 * Adds a {@link GrammarMatcher} for list style brackets 
	 * into the grammar handler list. The pair of symbols open and close must already 
	 * have been added using the {@link #addSymbols(String...)} method
	 * @param open the open bracket
	 * @param close the close bracket
	 * @param sep the symbol used to separate arguments
	 * @return the generated grammar matcher
	 */
	public GrammarMatcher addListMatcher(String open, String close, String sep) {
		SymbolToken ropen = getSymbolToken(open);
		SymbolToken rclose = getSymbolToken(close);
		SymbolToken comma = getSymbolToken(sep);
		GrammarMatcher gm = new ListGrammarMatcher(ropen, rclose, comma);
		g.add(gm);
		return gm;
	}

	/**
	 * Adds a {@link GrammarMatcher} for array access style [] brackets.
	 * The pair of symbols open and close must already 
	 * have been added using the {@link #addSymbols(String...)} method
	 * @param open the open bracket
	 * @param close the close bracket
	 * @return the generated grammar matcher
	 */
	public GrammarMatcher addArrayAccessMatcher(String open, String close) {
		SymbolToken ropen = getSymbolToken(open);
		SymbolToken rclose = getSymbolToken(close);
		GrammarMatcher gm = new ArrayAccessGrammarMatcher(ropen, rclose);
		g.add(gm);
		return gm;
	}


	/**
	 * Adds a {@link GrammarMatcher} for list or bracket style brackets 
	 * into the grammar handler list. The pair of symbols open and close must already 
	 * have been added using the {@link #addSymbols(String...)} method
	 * @param open the open bracket
	 * @param close the close bracket
	 * @param sep the symbol used to separate arguments
	 * @return the generated grammar matcher
	 */
	public GrammarMatcher addListOrBracketMatcher(String open, String close, String sep) {
		SymbolToken ropen = getSymbolToken(open);
		SymbolToken rclose = getSymbolToken(close);
		SymbolToken comma = getSymbolToken(sep);
		GrammarMatcher gm = new ListOrBracketGrammarMatcher(ropen, rclose, comma);
		g.add(gm);
		return gm;
	}	

	/**
	 * Replaces the first instance of a token matcher with the given type.
	 * @param c the TokenMatcher class to replace.
	 * @param tm the TokenMatcher to replace it with
	 * @return true if replacement made, false otherwise
	 */
	public boolean replaceTokenMatcher(Class<? extends TokenMatcher> c, TokenMatcher tm) {
		// isInstance also matches subclasses. Only the first match is replaced, keeping its
		// position so the order of m is unchanged.
		for(int i=0; i<m.size(); i++) {
			if(c.isInstance(m.get(i))) {
				m.set(i,tm);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces the first instance of a grammar matcher with the given type.
	 * @param c the GrammarMatcher class to replace.
	 * @param gm the GrammarMatcher to replace it with
	 * @return true if replacement made, false otherwise
	 */
	public boolean replaceGrammarMatcher(Class<? extends GrammarMatcher> c, GrammarMatcher gm) {
		// Same rule as replaceTokenMatcher: the first instance of c or a subclass is replaced in
		// place.
		for(int i=0; i<g.size(); i++) {
			if(c.isInstance(g.get(i))) {
				g.set(i,gm);
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the parent Jep object
	 */
	public Jep getJep() {
		return jep;
	}
	
	public TokenizerFactory getTokenizerFactory() {
		return tf;
	}

	/**
	 * Set the factory to be used to make new Tokenizers.
	 * By default {@link Tokenizer.StandardTokenizerFactory} is used.
	 * @param tf
	 */
	public void setTokenizerFactory(TokenizerFactory tf) {
		// May be overridden during init if the Jep holds a TokenizerFactory among its additional
		// components.
		this.tf = tf;
	}

	/**
	 * @param tf add a filter to be used to filter tokens
	 * @return the token filter argument
	 */
	public TokenFilter addTokenFilter(TokenFilter tf) {
		// Filters are applied in the order added, each on the output of the previous one.
		filters.add(tf);
		return tf;
	}

	/**
	 * @return the list of token filters to be applied to the tokens when parsing.
	 */
	public List<TokenFilter> getTokenFilters() {
		return filters;
	}

	/**
	 * @return the factory used to create parser implementations.
	 * By default {@link ShuntingYard.ShuntingYardGrammarParserFactory} is used.
	 */
	public GrammarParserFactory getGrammarParserFactory() {
		return gpf;
	}

	/**
	 * Set the factory to be used to make the parser implementations.
	 * By default {@link ShuntingYard} and {@link ShuntingYard.ShuntingYardGrammarParserFactory}
	 * are used.
	 * @param gpf
	 */
	public void setGrammarParserFactory(GrammarParserFactory gpf) {
		// init replaces this with any GrammarParserFactory among the Jep's additional components.
		this.gpf = gpf;
	}
}
