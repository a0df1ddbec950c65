/**
 * The texts the client shows: loading steps, the login screen's answer lines, menu words, chat
 * colour and effect prefixes and friend/ignore list messages.
 */
public class Renderer {

	// Loading steps (a percentage is added to the ones that end in a space).
	static String allocatedMemoryText = "Memory for the scene allocated";

	/**
	 * No trailing space, so it is shown without a percentage, as are all the steps here that
	 * report something done.
	 */
	static String viewportReadyText = "View set up";

	static String archivesOpenedText = "Cache archives opened";

	/**
	 * Ends in a space, so the percentage goes right after the dash; the same holds for every step
	 * that starts with Loading.
	 */
	static String checkingArchivesText = "Checking the cache - ";

	static String archivesCheckedText = "Cache checked";

	static String soundReadyText = "Sound started";

	static String loadingFontsText = "Loading fonts - ";

	static String fontsLoadedText = "Fonts loaded";

	static String loadingTitleText = "Loading the title screen - ";

	static String titleLoadedText = "Title screen loaded";

	static String loadingConfigText = "Loading settings - ";

	static String configLoadedText = "Settings loaded";

	static String loadingSpritesText = "Loading images - ";

	static String spritesLoadedText = "Images loaded";

	static String loadingTexturesText = "Loading textures - ";

	static String texturesLoadedText = "Textures loaded";

	static String workerStartedText = "Map helper started";

	static String loadingHuffmanText = "Loading the chat codec - ";

	static String huffmanLoadedText = "Chat codec loaded";

	static String loadingInterfacesText = "Loading interfaces - ";

	static String interfacesLoadedText = "Interfaces loaded";

	/** Shown in a box while the map is built (ErrorReporter.render). */
	static String current = "Loading - please wait.";

	// Menu words and name parts.
	static String attackOption = "Attack";

	/**
	 * No trailing space, so any gap before a following word has to come from the text joined to
	 * it.
	 */
	static String useOption = "Use";

	static String membersObjectName = "Members object";

	/**
	 * Ends in a hyphen, so an appended number joins it with no space, as in level-3.
	 */
	static String levelPrefix = "level-";

	/**
	 * Also ends in a hyphen, so appended text joins it directly.
	 */
	static String skillPrefix = "skill-";

	/**
	 * The trailing space keeps whatever is appended apart from the word find.
	 */
	static String playerNotFoundPrefix = "Could not find ";

	// Friend and ignore list messages.
	static String friendListFull = "Your friend list is full.";

	static String ignoreListFull = "Your ignore list is full.";

	/**
	 * Starts with a space because something goes before it, as in <name> is already on your friend
	 * list.
	 */
	static String alreadyOnFriendList = " is already on your friend list.";

	/**
	 * Same shape as the friend-list line: a leading space for the text placed in front.
	 */
	static String alreadyOnIgnoreList = " is already on your ignore list.";

	static String cannotAddSelfFriend = "You cannot add yourself to your own friend list.";

	static String cannotAddSelfIgnore = "You cannot add yourself to your own ignore list.";

	/**
	 * Together with its suffix it wraps a name: Take <name> off your friend list first.
	 */
	static String removeFromFriendsPrefix = "Take ";

	static String removeFromFriendsSuffix = " off your friend list first.";

	/**
	 * Same text as removeFromFriendsPrefix but a field of its own, so either one can change
	 * without the other.
	 */
	static String removeFromIgnorePrefix = "Take ";

	static String removeFromIgnoreSuffix = " off your ignore list first.";

	// Chat prefixes: a message typed starting with one of these is sent in that colour or with
	// that effect, without the prefix. The local ones are for a client language other than the
	// first; this client has one language, so they are the same words.
	static String colourYellow = "yellow:";

	/**
	 * Each prefix ends in a colon, so the colon is part of the text a message has to start with.
	 */
	static String colourRed = "red:";

	static String colourGreen = "green:";

	static String colourCyan = "cyan:";

	static String colourPurple = "purple:";

	static String colourWhite = "white:";

	/**
	 * Three flash and three glow prefixes follow, told apart only by their final digit before the
	 * colon.
	 */
	static String colourFlash1 = "flash1:";

	static String colourFlash2 = "flash2:";

	static String colourFlash3 = "flash3:";

	static String colourGlow1 = "glow1:";

	static String colourGlow2 = "glow2:";

	static String colourGlow3 = "glow3:";

	/**
	 * wave: is also the start of wave2:, so any message that starts with wave2: also starts with
	 * wave:.
	 */
	static String effectWave = "wave:";

	static String effectWave2 = "wave2:";

	static String effectShake = "shake:";

	static String effectScroll = "scroll:";

	static String effectSlide = "slide:";
	/**
	 * Copied from the fields above as the class loads; Java forbids reading a static field by
	 * simple name before its declaration, so these lines have to stay below the fields they copy.
	 */
	static String localColourYellow = colourYellow;
	/**
	 * Each is copied once, so assigning a new string to colourRed later leaves localColourRed as
	 * it was.
	 */
	static String localColourRed = colourRed;
	static String localColourGreen = colourGreen;
	static String localColourCyan = colourCyan;
	static String localColourPurple = colourPurple;
	static String localColourWhite = colourWhite;
	static String localColourFlash1 = colourFlash1;
	static String localColourFlash2 = colourFlash2;
	static String localColourFlash3 = colourFlash3;
	static String localColourGlow1 = colourGlow1;
	static String localColourGlow2 = colourGlow2;
	static String localColourGlow3 = colourGlow3;
	/**
	 * Both fields refer to the same String object until one of them is reassigned.
	 */
	static String localEffectWave = effectWave;
	static String localEffectWave2 = effectWave2;
	static String localEffectShake = effectShake;
	static String localEffectScroll = effectScroll;
	static String localEffectSlide = effectSlide;

	// The login screen's three answer lines for each answer the login gets. Negative answers come
	// from the client itself (the server sends answers as unsigned bytes); every other answer is
	// shown with its number, since the client does nothing else with it.
	static String responseNeg3Line1 = "";

	static String responseNeg3Line2 = "Could not reach the login server.";

	/**
	 * The error number in the third line is the answer negated: answer -3 reads error 3.
	 */
	static String responseNeg3Line3 = "Please try again (error 3).";

	static String responseNeg2Line1 = "";

	/**
	 * Same second line as the other negative answers; only the third line tells them apart.
	 */
	static String responseNeg2Line2 = "Could not reach the login server.";

	static String responseNeg2Line3 = "Please try again (error 2).";

	static String responseNeg1Line1 = "";

	static String responseNeg1Line2 = "Could not reach the login server.";

	static String responseNeg1Line3 = "Please try again (error 1).";

	static String response3Line1 = "";

	/**
	 * Every positive answer in this class has this same second line.
	 */
	static String response3Line2 = "The server turned down the login.";

	/**
	 * The answer number is part of the string itself.
	 */
	static String response3Line3 = "Server answer: 3";

	static String response4Line1 = "";

	static String response4Line2 = "The server turned down the login.";

	static String response4Line3 = "Server answer: 4";

	static String response5Line1 = "";

	static String response5Line2 = "The server turned down the login.";

	static String response5Line3 = "Server answer: 5";

	static String response6Line1 = "";

	static String response6Line2 = "The server turned down the login.";

	static String response6Line3 = "Server answer: 6";

	static String response7Line1 = "";

	static String response7Line2 = "The server turned down the login.";

	static String response7Line3 = "Server answer: 7";

	static String response8Line1 = "";

	static String response8Line2 = "The server turned down the login.";

	static String response8Line3 = "Server answer: 8";

	static String response9Line1 = "";

	static String response9Line2 = "The server turned down the login.";

	static String response9Line3 = "Server answer: 9";

	static String response10Line1 = "";

	static String response10Line2 = "The server turned down the login.";

	static String response10Line3 = "Server answer: 10";

	static String response11Line1 = "";

	static String response11Line2 = "The server turned down the login.";

	static String response11Line3 = "Server answer: 11";

	static String response12Line1 = "";

	static String response12Line2 = "The server turned down the login.";

	static String response12Line3 = "Server answer: 12";

	static String response13Line1 = "";

	static String response13Line2 = "The server turned down the login.";

	static String response13Line3 = "Server answer: 13";

	static String response14Line1 = "";

	static String response14Line2 = "The server turned down the login.";

	static String response14Line3 = "Server answer: 14";

	/**
	 * No set exists for answer 15; the numbers jump from 14 to 16.
	 */
	static String response16Line1 = "";

	static String response16Line2 = "The server turned down the login.";

	static String response16Line3 = "Server answer: 16";

	static String response17Line1 = "";

	static String response17Line2 = "The server turned down the login.";

	static String response17Line3 = "Server answer: 17";

	static String response18Line1 = "";

	static String response18Line2 = "The server turned down the login.";

	static String response18Line3 = "Server answer: 18";

	static String response19Line1 = "";

	static String response19Line2 = "The server turned down the login.";

	static String response19Line3 = "Server answer: 19";

	static String response20Line1 = "";

	static String response20Line2 = "The server turned down the login.";

	static String response20Line3 = "Server answer: 20";

	/**
	 * Likewise there is no set for 21.
	 */
	static String response22Line1 = "";

	static String response22Line2 = "The server turned down the login.";

	static String response22Line3 = "Server answer: 22";

	static String response23Line1 = "";

	static String response23Line2 = "The server turned down the login.";

	static String response23Line3 = "Server answer: 23";

	static String response24Line1 = "";

	static String response24Line2 = "The server turned down the login.";

	static String response24Line3 = "Server answer: 24";

	static String response25Line1 = "";

	static String response25Line2 = "The server turned down the login.";

	static String response25Line3 = "Server answer: 25";

	static String response26Line1 = "";

	static String response26Line2 = "The server turned down the login.";

	static String response26Line3 = "Server answer: 26";

	static String response27Line1 = "";

	static String response27Line2 = "The server turned down the login.";

	static String response27Line3 = "Server answer: 27";

	/**
	 * None for 28 to 30.
	 */
	static String response31Line1 = "";

	static String response31Line2 = "The server turned down the login.";

	static String response31Line3 = "Server answer: 31";

	static String response32Line1 = "";

	static String response32Line2 = "The server turned down the login.";

	static String response32Line3 = "Server answer: 32";

	/**
	 * None for 33 to 36.
	 */
	static String response37Line1 = "";

	static String response37Line2 = "The server turned down the login.";

	static String response37Line3 = "Server answer: 37";

	static String response38Line1 = "";

	static String response38Line2 = "The server turned down the login.";

	static String response38Line3 = "Server answer: 38";

	/**
	 * None for 39 to 54.
	 */
	static String response55Line1 = "";

	static String response55Line2 = "The server turned down the login.";

	static String response55Line3 = "Server answer: 55";

	static String responseDefaultLine1 = "";

	/**
	 * Unlike the numbered sets, the default names no answer in its text.
	 */
	static String responseDefaultLine2 = "Unexpected server answer.";

	static String responseDefaultLine3 = "Please try again.";
}
