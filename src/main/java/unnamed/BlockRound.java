/*
 * Applies one fixed round of a bitsliced boolean network to a CipherState, in place. Every step is
 * a single AND, OR, XOR or AND-NOT of two state words, so each bit position is computed on its
 * own, and one call processes as many parallel lanes as a word has bits. Some words act only as
 * inputs, some are scratch slots that are overwritten many times, and some receive a finished
 * value XORed into their previous contents. The result depends on every word's value at entry and
 * on the exact order of statements, because a scratch name is reused as soon as its last reader
 * has run.
 */
package unnamed;

/**
 * Holds nothing but the state reference, so everything a round computes is left in the CipherState
 * object for whatever code shares it. The single method does the whole round in one pass and
 * returns nothing.
 */
final class BlockRound implements BitsliceRound {
    /**
     * Shared, mutable word store; applyRound both reads and overwrites it, so two rounds built on
     * the same CipherState see each other's writes.
     */
    private final CipherState state;

    BlockRound(CipherState state) {
        // Keeps the reference as given, with no copy; a null state is not rejected here and only
        // fails when applyRound first dereferences it.
        this.state = state;
    }

    // Fixed boolean network over the shared state words; the byte arrays are not read.
    @Override
    public final void applyRound(byte[] plaintext, byte[] ciphertext) {
        // This value of word118 is consumed only by the next statement, since word118 is reused as
        // scratch right after. Trace one bit: word29=1 and word45=0 give word118=1, so word149's
        // bit flips; any other pair leaves word149 unchanged.
        state.word118 = state.word29 & ~state.word45;
        state.word149 = state.word118 ^ state.word149;
        state.word118 = state.word53 | state.word45;
        state.word118 = state.word103 ^ state.word118;
        // word88 holds word45 XOR word29 and is kept for reuse much further down; word141 extends
        // it to a three-input parity with word53, and word37 is later XORed into it as a fourth
        // term.
        state.word88 = state.word45 ^ state.word29;
        state.word141 = state.word88 ^ state.word53;
        state.word77 = state.word88 & ~state.word53;
        // word139 = word45 AND word29. Because word104 below is word29 AND NOT word139, it reduces
        // to word29 AND NOT word45: word29=1, word45=1 gives 0, and word29=1, word45=0 gives 1.
        state.word139 = state.word45 & state.word29;
        // The AND-NOT followed by XOR with the same operand collapses to word139 AND word53: with
        // word139=1, word53=1 the first step gives 0 and the XOR gives 1; with word53=0 it gives 1
        // and then 0.
        state.word140 = state.word139 & ~state.word53;
        state.word140 = state.word139 ^ state.word140;
        state.word159 = state.word53 | state.word139;
        state.word159 = state.word103 ^ state.word159;
        state.word112 = state.word53 | state.word139;
        state.word104 = state.word29 & ~state.word139;
        state.word67 = state.word53 | state.word104;
        state.word67 = state.word103 ^ state.word67;
        // word139 AND NOT word53 is computed twice, once inside word164 and once inside word129,
        // each time in the target word itself, so the two results stay independent.
        state.word164 = state.word139 & ~state.word53;
        state.word164 = state.word45 ^ state.word164;
        state.word129 = state.word139 & ~state.word53;
        state.word129 = state.word29 ^ state.word129;
        // Reads word82's own previous value before replacing it. Updates of the form x = y XOR (x
        // AND NOT z) recur throughout: where z is 1 the result is y, elsewhere y is flipped by the
        // old x.
        state.word82 = state.word82 & ~state.word34;
        state.word82 = state.word99 ^ state.word82;
        state.word72 = state.word34 | state.word72;
        // word72 is built in four steps from its own old value, word34, word100, word50 and
        // word82, and is finished before it is folded into word7.
        state.word72 = state.word100 ^ state.word72;
        state.word72 = state.word50 & ~state.word72;
        state.word72 = state.word82 ^ state.word72;
        // word7 receives the finished word72 by XOR and is then used as a gate in many later
        // steps, so this update must come before them.
        state.word7 = state.word72 ^ state.word7;
        // word72 can be reused here because its previous value has been fully consumed by the XOR
        // into word7.
        state.word72 = state.word26 & state.word34;
        state.word72 = state.word2 ^ state.word72;
        // Four chained accumulations start here: each updated word feeds the next, so word25's new
        // value contains the new word133, word73 and word85. With all four old bits 0 and
        // word72=1, word133, word73, word85 and word25 each end as 1.
        state.word133 = state.word72 ^ state.word133;
        state.word73 = state.word133 ^ state.word73;
        state.word85 = state.word73 ^ state.word85;
        state.word25 = state.word85 ^ state.word25;
        // From here on word25 means its freshly updated value; word85 and word73 are rebuilt from
        // it, discarding the values they held only to pass into word25.
        state.word85 = state.word17 & ~state.word25;
        state.word73 = state.word25 | state.word17;
        // word25 OR word17 followed by XOR with word17 leaves word25 AND NOT word17: for word25=1,
        // word17=1 the OR is 1 and the XOR gives 0; for word25=1, word17=0 it gives 1. word73
        // keeps the plain OR for later use.
        state.word133 = state.word25 | state.word17;
        state.word133 = state.word17 ^ state.word133;
        state.word133 = state.word33 & ~state.word133;
        state.word133 = state.word133 & ~state.word9;
        state.word106 = state.word25 | state.word106;
        // word117 takes the same read-own-value update as word82, and its result passes by XOR
        // into word132 and then word57, the word most of the next group is built from.
        state.word117 = state.word117 & ~state.word34;
        state.word117 = state.word155 ^ state.word117;
        state.word132 = state.word117 ^ state.word132;
        state.word57 = state.word132 ^ state.word57;
        // word132 is rebuilt from the new word57, so the XOR into word57 just above must run
        // first.
        state.word132 = state.word57 & state.word41;
        // word147 = word57 XOR ((word132 XOR old word147) OR word3); where word3 is 1 the bracket
        // is 1 and word147's bit is the inverse of word57.
        state.word147 = state.word132 ^ state.word147;
        state.word147 = state.word147 | state.word3;
        state.word147 = state.word57 ^ state.word147;
        // An AND followed by XOR with the same word132 yields word132 AND NOT word33: word132=1
        // and word33=1 give 1 XOR 1 = 0.
        state.word117 = state.word33 & state.word132;
        state.word117 = state.word132 ^ state.word117;
        state.word102 = state.word117 ^ state.word102;
        state.word102 = state.word25 | state.word102;
        // word41 AND NOT word132, with word132 = word57 AND word41, equals word41 AND NOT word57.
        state.word117 = state.word41 & ~state.word132;
        // The same expression is stored in both word155 and word72 because each copy is then
        // changed differently: word72 is masked by word3 on the next statement, and word155 is
        // later XORed with word66.
        state.word155 = state.word33 & ~state.word117;
        state.word72 = state.word33 & ~state.word117;
        state.word72 = state.word3 & ~state.word72;
        state.word82 = state.word117 ^ state.word33;
        // word100 ends as word33 AND word41 AND NOT word57, and word99 is word3 masked by its
        // complement.
        state.word100 = state.word41 & ~state.word57;
        state.word100 = state.word33 & state.word100;
        state.word99 = state.word3 & ~state.word100;
        // word119's updated value feeds the word74 chain before word119 is overwritten with word33
        // AND word57; moving that overwrite earlier would change word74.
        state.word119 = state.word57 ^ state.word119;
        state.word74 = state.word119 | state.word3;
        state.word74 = state.word25 | state.word74;
        state.word74 = state.word119 ^ state.word74;
        state.word74 = state.word49 | state.word74;
        state.word119 = state.word33 & state.word57;
        state.word56 = state.word119 & ~state.word3;
        // word124 passes word57 AND NOT word41 into word154, then holds word25 OR (word3 AND
        // word154) until it is XORed with word155 further on.
        state.word124 = state.word57 & ~state.word41;
        state.word154 = state.word124 ^ state.word154;
        state.word124 = state.word3 & state.word154;
        state.word124 = state.word25 | state.word124;
        // word138 = word57 OR word41 is used now for word66 and word99, and again in the second
        // word124 chain.
        state.word138 = state.word57 | state.word41;
        state.word66 = state.word138 ^ state.word66;
        // word72 still holds word3 AND NOT (word33 AND NOT word117) from above; the XOR with the
        // updated word66 finishes it before it goes into word102.
        state.word72 = state.word66 ^ state.word72;
        state.word102 = state.word72 ^ state.word102;
        state.word99 = state.word138 ^ state.word99;
        state.word99 = state.word99 & ~state.word25;
        state.word72 = state.word3 & ~state.word57;
        // word66 is replaced by word57 XOR word41 only after its accumulated value has been used
        // by word72; the following steps need the plain XOR.
        state.word66 = state.word57 ^ state.word41;
        // word81 is built over eight steps from word66, word117, word119, word56 and word102 under
        // the gates word3, word25 and word49, and the result is folded into word105.
        state.word81 = state.word33 & state.word66;
        state.word81 = state.word117 ^ state.word81;
        state.word81 = state.word3 & ~state.word81;
        state.word81 = state.word119 ^ state.word81;
        state.word81 = state.word81 & ~state.word25;
        state.word81 = state.word56 ^ state.word81;
        state.word81 = state.word49 | state.word81;
        state.word81 = state.word102 ^ state.word81;
        state.word105 = state.word81 ^ state.word105;
        state.word143 = state.word66 ^ state.word143;
        state.word143 = state.word143 ^ state.word3;
        // word155 still holds word33 AND NOT word117 here; this result goes into word106, and
        // word155 is then reused at once for two more independent terms.
        state.word155 = state.word66 ^ state.word155;
        state.word155 = state.word155 & ~state.word3;
        state.word155 = state.word82 ^ state.word155;
        state.word106 = state.word155 ^ state.word106;
        state.word155 = state.word3 & state.word66;
        state.word155 = state.word82 ^ state.word155;
        state.word99 = state.word155 ^ state.word99;
        // This chain folds the current word155 into the value already held in word124, that is
        // word25 OR (word3 AND word154), and the finished result is XORed into word0.
        state.word155 = state.word33 & state.word66;
        state.word155 = state.word132 ^ state.word155;
        state.word155 = state.word155 | state.word3;
        state.word155 = state.word154 ^ state.word155;
        state.word124 = state.word155 ^ state.word124;
        state.word124 = state.word124 & ~state.word49;
        state.word124 = state.word106 ^ state.word124;
        state.word0 = state.word124 ^ state.word0;
        // A second, independent word124 chain whose result reaches word14 through word74; word74
        // must already hold its value gated by word49 from above.
        state.word124 = state.word33 & ~state.word66;
        state.word124 = state.word138 ^ state.word124;
        state.word124 = state.word124 | state.word3;
        state.word124 = state.word100 ^ state.word124;
        state.word124 = state.word124 & ~state.word25;
        state.word124 = state.word143 ^ state.word124;
        state.word74 = state.word124 ^ state.word74;
        state.word14 = state.word74 ^ state.word14;
        // word72 enters this chain as word3 AND NOT word57, and the chain ends in the accumulation
        // into word36.
        state.word144 = state.word66 ^ state.word144;
        state.word72 = state.word144 ^ state.word72;
        state.word72 = state.word25 | state.word72;
        state.word72 = state.word147 ^ state.word72;
        state.word72 = state.word72 | state.word49;
        state.word72 = state.word99 ^ state.word72;
        state.word36 = state.word72 ^ state.word36;
        // word72 = word6 OR word36 is not read again until it is combined with word59 in the block
        // built from word44, so word72, word6 and word36 must stay unwritten in between.
        state.word72 = state.word6 | state.word36;
        // word48 is finished here and then gates several updates of the form x = y XOR (word48 AND
        // NOT x). It is replaced only in the block that builds word1, so every one of those gated
        // updates must run before that.
        state.word59 = state.word130 | state.word59;
        state.word59 = state.word18 ^ state.word59;
        state.word48 = state.word59 ^ state.word48;
        // word70 = word123 XOR (old word70 AND word48): where word48 is 0, word70's bit becomes
        // word123.
        state.word70 = state.word70 & state.word48;
        state.word70 = state.word123 ^ state.word70;
        // word150 = (word122 XOR (word48 AND NOT old word150)) AND NOT word86; the value waits
        // until it is combined with word111 and passed into word15.
        state.word150 = state.word48 & ~state.word150;
        state.word150 = state.word122 ^ state.word150;
        state.word150 = state.word150 & ~state.word86;
        state.word131 = state.word48 & ~state.word131;
        state.word131 = state.word153 ^ state.word131;
        // word93 = word70 XOR (word86 OR (word114 XOR (word48 AND NOT old word93))); the result is
        // accumulated into word37, which drives most of the steps that follow.
        state.word93 = state.word48 & ~state.word93;
        state.word93 = state.word114 ^ state.word93;
        state.word93 = state.word86 | state.word93;
        state.word93 = state.word70 ^ state.word93;
        state.word37 = state.word93 ^ state.word37;
        // word103 still has its entry value here; it is only overwritten further down, after its
        // reads in the first statements and here.
        state.word93 = state.word37 | state.word103;
        state.word93 = state.word157 ^ state.word93;
        state.word93 = state.word7 & ~state.word93;
        // word141 becomes word45 XOR word29 XOR word53 XOR word37.
        state.word141 = state.word141 ^ state.word37;
        state.word157 = state.word37 & ~state.word146;
        state.word157 = state.word140 ^ state.word157;
        // word157 XOR (word157 AND word7) equals word157 AND NOT word7: word157=1 with word7=1
        // gives 0, and with word7=0 it gives 1.
        state.word70 = state.word157 & state.word7;
        state.word70 = state.word157 ^ state.word70;
        state.word70 = state.word61 & ~state.word70;
        state.word112 = state.word37 | state.word112;
        state.word112 = state.word77 ^ state.word112;
        state.word112 = state.word7 & state.word112;
        state.word159 = state.word159 & ~state.word37;
        state.word159 = state.word89 ^ state.word159;
        state.word159 = state.word7 & ~state.word159;
        // word118 still holds word103 XOR (word53 OR word45) from the first statements; it is
        // combined with word37 and word146 and then XORed into word159.
        state.word118 = state.word37 & ~state.word118;
        state.word118 = state.word146 ^ state.word118;
        state.word159 = state.word118 ^ state.word159;
        state.word158 = state.word158 & ~state.word37;
        state.word158 = state.word53 ^ state.word158;
        state.word93 = state.word158 ^ state.word93;
        state.word93 = state.word61 & state.word93;
        // word140 still carries word139 AND word53 from the start; the chain produces the second
        // term of word93, which is then XORed into word2.
        state.word140 = state.word140 & ~state.word37;
        state.word140 = state.word139 ^ state.word140;
        state.word140 = state.word7 & ~state.word140;
        state.word140 = state.word141 ^ state.word140;
        state.word93 = state.word140 ^ state.word93;
        state.word2 = state.word93 ^ state.word2;
        // word93, word140 and word158 each get word135 OR word2, kept in separate words because
        // each is later consumed separately; word141 keeps word135 AND NOT word2.
        state.word93 = state.word135 | state.word2;
        state.word140 = state.word135 | state.word2;
        state.word141 = state.word135 & ~state.word2;
        state.word158 = state.word135 | state.word2;
        // The OR followed by XOR with word135 reduces to word2 AND NOT word135: word2=1, word135=1
        // gives 1 XOR 1 = 0, and word2=1, word135=0 gives 1.
        state.word118 = state.word2 | state.word135;
        state.word118 = state.word135 ^ state.word118;
        // word103's entry value is replaced only now, after all its readers.
        state.word103 = state.word37 | state.word103;
        state.word103 = state.word149 ^ state.word103;
        // word67 takes word37 OR its own old value, then word146, and the result is folded into
        // word112.
        state.word67 = state.word37 | state.word67;
        state.word67 = state.word146 ^ state.word67;
        state.word112 = state.word67 ^ state.word112;
        state.word67 = state.word21 & ~state.word37;
        // word146 is overwritten only after its three earlier readers; here it becomes word164 XOR
        // (old word146 AND NOT word37).
        state.word146 = state.word146 & ~state.word37;
        state.word146 = state.word164 ^ state.word146;
        // word164's previous value was consumed just before; it now starts as word37 OR word5, and
        // two statements later it is reduced to word37 AND NOT word5.
        state.word164 = state.word37 | state.word5;
        // word149 and word89 get the same product; they diverge afterwards.
        state.word149 = state.word21 & state.word164;
        state.word89 = state.word21 & state.word164;
        state.word164 = state.word164 & ~state.word5;
        // Together with the next statement this gives word149 = word29 AND NOT ((word37 AND NOT
        // word5) XOR (word21 AND (word37 OR word5))).
        state.word149 = state.word164 ^ state.word149;
        state.word149 = state.word29 & ~state.word149;
        state.word164 = state.word21 & ~state.word37;
        state.word157 = state.word21 & state.word37;
        // word114 = word5 AND NOT word37 first feeds word89, then is narrowed to word5 XOR (word21
        // AND word5 AND NOT word37).
        state.word114 = state.word5 & ~state.word37;
        state.word89 = state.word114 ^ state.word89;
        state.word101 = state.word89 ^ state.word101;
        state.word101 = state.word84 & state.word101;
        state.word114 = state.word21 & state.word114;
        state.word114 = state.word5 ^ state.word114;
        // From here word89 is word37 AND word5, the base of several terms below.
        state.word89 = state.word37 & state.word5;
        state.word157 = state.word89 ^ state.word157;
        state.word157 = state.word29 & ~state.word157;
        state.word157 = state.word114 ^ state.word157;
        state.word153 = state.word21 & state.word89;
        state.word153 = state.word29 & ~state.word153;
        state.word153 = state.word120 ^ state.word153;
        state.word101 = state.word153 ^ state.word101;
        // The OR must read word101 before the AND on the next statement replaces it; swapping the
        // two would change word153.
        state.word153 = state.word101 | state.word121;
        state.word101 = state.word121 & state.word101;
        // word120's original value has already been consumed into word153, so the word can be
        // reused.
        state.word120 = state.word21 & ~state.word89;
        state.word120 = state.word29 & ~state.word120;
        state.word122 = state.word21 & ~state.word89;
        state.word122 = state.word37 ^ state.word122;
        state.word96 = state.word122 ^ state.word96;
        state.word96 = state.word84 & ~state.word96;
        state.word164 = state.word89 ^ state.word164;
        state.word122 = state.word29 & state.word164;
        state.word122 = state.word114 ^ state.word122;
        state.word122 = state.word84 & ~state.word122;
        state.word164 = state.word29 & state.word164;
        state.word89 = state.word5 & ~state.word89;
        state.word67 = state.word89 ^ state.word67;
        state.word164 = state.word67 ^ state.word164;
        state.word164 = state.word84 & ~state.word164;
        state.word164 = state.word157 ^ state.word164;
        state.word89 = state.word21 & ~state.word89;
        state.word89 = state.word37 ^ state.word89;
        state.word149 = state.word89 ^ state.word149;
        state.word96 = state.word149 ^ state.word96;
        // word149 gathers word96, word121, word164 and finally word48; it then works as a gate for
        // the word2, word24 and word135 terms much further down.
        state.word149 = state.word96 | state.word121;
        state.word149 = state.word164 ^ state.word149;
        state.word149 = state.word149 ^ state.word48;
        // word158 still holds word135 OR word2 here.
        state.word158 = state.word149 & ~state.word158;
        state.word96 = state.word121 & state.word96;
        state.word96 = state.word164 ^ state.word96;
        // The accumulation into word34 must come before the next statement, which combines the new
        // word34 with word118, now word2 AND NOT word135.
        state.word34 = state.word96 ^ state.word34;
        state.word96 = state.word118 & ~state.word34;
        state.word120 = state.word89 ^ state.word120;
        state.word122 = state.word120 ^ state.word122;
        state.word101 = state.word122 ^ state.word101;
        // word52 and word62 receive their round terms here; word62 and word0 are then combined.
        state.word52 = state.word101 ^ state.word52;
        state.word153 = state.word122 ^ state.word153;
        state.word62 = state.word153 ^ state.word62;
        // word0 XOR (word62 AND NOT word0) equals word62 OR word0: where word0 is 1 the result is
        // 1, elsewhere it is word62.
        state.word153 = state.word62 & ~state.word0;
        state.word153 = state.word0 ^ state.word153;
        state.word122 = state.word62 & state.word0;
        // word88 still holds word45 XOR word29 from the first statements; the chain ends in word70
        // and then word22.
        state.word88 = state.word37 | state.word88;
        state.word88 = state.word129 ^ state.word88;
        state.word88 = state.word7 & ~state.word88;
        state.word88 = state.word146 ^ state.word88;
        state.word70 = state.word88 ^ state.word70;
        state.word22 = state.word70 ^ state.word22;
        // word98 feeds word4; word77 is still word88 AND NOT word53 and word104 is word29 AND NOT
        // word45.
        state.word98 = state.word37 | state.word98;
        state.word98 = state.word77 ^ state.word98;
        state.word98 = state.word7 & ~state.word98;
        state.word98 = state.word104 ^ state.word98;
        state.word98 = state.word61 & ~state.word98;
        state.word98 = state.word112 ^ state.word98;
        state.word4 = state.word98 ^ state.word4;
        // Pairwise products of the new word4 and word20: word112 reduces to word20 AND NOT word4,
        // and word101 to word4 AND NOT word20 because the AND-NOT removes word20's part of the OR.
        state.word98 = state.word4 & state.word20;
        state.word112 = state.word20 & ~state.word98;
        state.word104 = state.word4 & ~state.word20;
        state.word77 = state.word104 & ~state.word36;
        state.word70 = state.word20 & ~state.word4;
        state.word88 = state.word36 & state.word70;
        state.word146 = state.word4 ^ state.word20;
        state.word129 = state.word20 | state.word4;
        state.word101 = state.word129 & ~state.word20;
        // word139 is replaced here after its uses above; the chain, gated by word7 and word61,
        // reaches word16.
        state.word139 = state.word37 | state.word139;
        state.word139 = state.word113 ^ state.word139;
        state.word139 = state.word139 & state.word7;
        state.word139 = state.word103 ^ state.word139;
        state.word139 = state.word139 & state.word61;
        state.word139 = state.word159 ^ state.word139;
        state.word16 = state.word139 ^ state.word16;
        // Two more updates gated by the same word48; the second feeds word150 and then word15.
        state.word107 = state.word48 & ~state.word107;
        state.word107 = state.word13 ^ state.word107;
        state.word107 = state.word86 | state.word107;
        state.word111 = state.word48 & state.word111;
        state.word111 = state.word110 ^ state.word111;
        state.word150 = state.word111 ^ state.word150;
        state.word15 = state.word150 ^ state.word15;
        // From the new word15 on, word15, word39, word61, word31 and word23 give the terms XORed
        // into word71, word136, word79, word160, word32, word50, word28 and word54.
        state.word150 = state.word15 ^ state.word39;
        state.word111 = state.word150 & state.word31;
        state.word111 = state.word151 ^ state.word111;
        state.word71 = state.word111 ^ state.word71;
        state.word111 = state.word15 & ~state.word61;
        // word61 OR (word15 AND NOT word61) equals word61 OR word15, so word151 here is (word15 OR
        // word61) AND NOT word39.
        state.word151 = state.word61 | state.word111;
        state.word151 = state.word151 & ~state.word39;
        // x XOR (x AND NOT word39) keeps x only where word39 is 1, so word110 ends as word15 AND
        // NOT word61 AND word39 AND word31.
        state.word110 = state.word111 & ~state.word39;
        state.word110 = state.word111 ^ state.word110;
        state.word110 = state.word110 & state.word31;
        state.word13 = state.word111 ^ state.word39;
        state.word13 = state.word31 & state.word13;
        state.word111 = state.word39 | state.word111;
        state.word139 = state.word15 ^ state.word61;
        state.word136 = state.word139 ^ state.word136;
        // word159 is loaded with word15 AND NOT word39, consumed by word68, then loaded with the
        // same value again before it is extended.
        state.word159 = state.word15 & ~state.word39;
        state.word68 = state.word159 ^ state.word68;
        state.word68 = state.word68 & ~state.word23;
        state.word159 = state.word15 & ~state.word39;
        state.word159 = state.word139 ^ state.word159;
        state.word159 = state.word159 & state.word31;
        state.word159 = state.word151 ^ state.word159;
        state.word159 = state.word23 | state.word159;
        // word151 is replaced only after its earlier value was used in word159.
        state.word151 = state.word15 | state.word61;
        state.word103 = state.word31 & ~state.word151;
        state.word103 = state.word150 ^ state.word103;
        state.word79 = state.word103 ^ state.word79;
        // word15 XOR (word39 OR word15 OR word61) equals (word39 OR word61) AND NOT word15: where
        // word15 is 1 the OR is 1 and the XOR gives 0.
        state.word151 = state.word39 | state.word151;
        state.word151 = state.word15 ^ state.word151;
        state.word103 = state.word61 & ~state.word15;
        // word61 AND NOT (word61 AND NOT word15) is word61 AND word15.
        state.word150 = state.word61 & ~state.word103;
        state.word150 = state.word39 | state.word150;
        state.word150 = state.word103 ^ state.word150;
        state.word150 = state.word31 & state.word150;
        state.word150 = state.word139 ^ state.word150;
        state.word160 = state.word150 ^ state.word160;
        // word76 combines word103, word23, word110 and the word7 gate before being accumulated
        // into word32.
        state.word76 = state.word103 ^ state.word76;
        state.word76 = state.word76 & ~state.word23;
        state.word76 = state.word110 ^ state.word76;
        state.word76 = state.word7 & ~state.word76;
        state.word76 = state.word79 ^ state.word76;
        state.word32 = state.word76 ^ state.word32;
        // Products of the new word32 with word16 and word0: word79 reduces to word32 AND word16,
        // and word89 to word16 OR word32. Several of these are read only much later, under word24
        // and word8.
        state.word76 = state.word32 & ~state.word16;
        state.word79 = state.word32 & ~state.word76;
        // word110 = word0 OR word32 stays untouched until it is ANDed with word8 in the block
        // after word1 is built.
        state.word110 = state.word0 | state.word32;
        state.word150 = state.word32 & state.word16;
        // word139 = word32 AND word16 AND word0, also held until the part gated by word8.
        state.word139 = state.word150 & state.word0;
        state.word113 = state.word16 | state.word32;
        state.word120 = state.word16 & ~state.word32;
        state.word89 = state.word120 | state.word32;
        state.word164 = state.word16 ^ state.word32;
        state.word157 = state.word0 | state.word164;
        // word103 = word39 OR (word61 AND NOT word15); the chain through word13 and word142 ends
        // in word50.
        state.word103 = state.word39 | state.word103;
        state.word13 = state.word103 ^ state.word13;
        state.word142 = state.word13 ^ state.word142;
        state.word142 = state.word7 & state.word142;
        state.word142 = state.word160 ^ state.word142;
        state.word50 = state.word142 ^ state.word50;
        // word142 = word15 AND word61; once word111 has used it, it is narrowed by NOT word39.
        state.word142 = state.word15 & state.word61;
        state.word111 = state.word142 ^ state.word111;
        state.word111 = state.word31 | state.word111;
        state.word111 = state.word128 ^ state.word111;
        state.word94 = state.word111 ^ state.word94;
        state.word94 = state.word94 & state.word7;
        state.word94 = state.word71 ^ state.word94;
        state.word28 = state.word94 ^ state.word28;
        // Products of the new word28 with word6 and word36; word160 and word128 both get word6 AND
        // NOT word28 AND NOT word36, the first reading word128 before the second replaces it.
        state.word94 = state.word28 | state.word6;
        state.word94 = state.word36 & ~state.word94;
        state.word71 = state.word28 | state.word36;
        state.word111 = state.word28 | state.word6;
        state.word128 = state.word6 & ~state.word28;
        state.word160 = state.word128 & ~state.word36;
        state.word128 = state.word128 & ~state.word36;
        state.word13 = state.word6 & ~state.word28;
        state.word142 = state.word142 & ~state.word39;
        state.word103 = state.word142 & state.word31;
        state.word103 = state.word136 ^ state.word103;
        state.word68 = state.word103 ^ state.word68;
        state.word68 = state.word7 & ~state.word68;
        state.word142 = state.word31 & ~state.word142;
        state.word142 = state.word151 ^ state.word142;
        state.word159 = state.word142 ^ state.word159;
        state.word68 = state.word159 ^ state.word68;
        state.word54 = state.word68 ^ state.word54;
        state.word68 = state.word54 & ~state.word0;
        // Another update gated by word48; its result reaches word19 through word107, and word19
        // drives the next group with word3, word11, word35, word57 and word27.
        state.word115 = state.word48 & ~state.word115;
        state.word115 = state.word95 ^ state.word115;
        state.word107 = state.word115 ^ state.word107;
        state.word19 = state.word107 ^ state.word19;
        state.word107 = state.word3 & ~state.word19;
        state.word107 = state.word134 ^ state.word107;
        state.word107 = state.word107 & ~state.word11;
        // word162 = (word91 XOR (word19 OR old word162)) XOR word11.
        state.word162 = state.word19 | state.word162;
        state.word162 = state.word91 ^ state.word162;
        state.word162 = state.word162 ^ state.word11;
        state.word115 = state.word92 & ~state.word19;
        state.word115 = state.word116 ^ state.word115;
        state.word95 = state.word19 | state.word91;
        state.word95 = state.word3 ^ state.word95;
        state.word108 = state.word95 ^ state.word108;
        state.word95 = state.word35 & ~state.word19;
        state.word95 = state.word92 ^ state.word95;
        state.word95 = state.word95 & state.word11;
        state.word159 = state.word19 | state.word35;
        state.word159 = state.word91 ^ state.word159;
        state.word159 = state.word11 | state.word159;
        state.word142 = state.word19 | state.word35;
        state.word151 = state.word116 ^ state.word19;
        state.word151 = state.word11 & ~state.word151;
        state.word151 = state.word142 ^ state.word151;
        state.word151 = state.word57 | state.word151;
        state.word142 = state.word3 & ~state.word19;
        state.word142 = state.word11 | state.word142;
        // word134 XOR (word134 AND NOT word19) keeps word134 only where word19 is 1, giving
        // word134 AND word19.
        state.word103 = state.word134 & ~state.word19;
        state.word103 = state.word134 ^ state.word103;
        state.word126 = state.word103 ^ state.word126;
        state.word126 = state.word57 | state.word126;
        state.word107 = state.word103 ^ state.word107;
        state.word107 = state.word57 | state.word107;
        state.word95 = state.word103 ^ state.word95;
        state.word95 = state.word95 & ~state.word57;
        state.word95 = state.word19 ^ state.word95;
        state.word95 = state.word27 & ~state.word95;
        state.word161 = state.word103 ^ state.word161;
        state.word103 = state.word11 | state.word19;
        state.word151 = state.word103 ^ state.word151;
        state.word151 = state.word27 & ~state.word151;
        state.word103 = state.word116 & ~state.word19;
        state.word103 = state.word35 ^ state.word103;
        state.word103 = state.word103 & state.word11;
        state.word103 = state.word35 ^ state.word103;
        state.word103 = state.word57 | state.word103;
        // word136 repeats word19 OR word91, the value formed for word95 above, because word95 has
        // been overwritten since.
        state.word136 = state.word19 | state.word91;
        // word134, word116 and word91 are read by several earlier steps of this group and are
        // overwritten only from here on, after their last reader.
        state.word134 = state.word134 & ~state.word19;
        state.word134 = state.word92 ^ state.word134;
        state.word75 = state.word134 ^ state.word75;
        state.word75 = state.word75 & ~state.word57;
        state.word75 = state.word162 ^ state.word75;
        state.word162 = state.word125 & ~state.word19;
        state.word162 = state.word3 ^ state.word162;
        state.word162 = state.word162 & state.word11;
        state.word162 = state.word136 ^ state.word162;
        state.word126 = state.word162 ^ state.word126;
        state.word116 = state.word116 & ~state.word19;
        state.word116 = state.word91 ^ state.word116;
        state.word91 = state.word11 & ~state.word116;
        state.word91 = state.word115 ^ state.word91;
        state.word103 = state.word91 ^ state.word103;
        state.word151 = state.word103 ^ state.word151;
        // Results of this group are folded into word42 and word38; a third, via word159, goes into
        // word24.
        state.word42 = state.word151 ^ state.word42;
        state.word142 = state.word116 ^ state.word142;
        state.word107 = state.word142 ^ state.word107;
        state.word95 = state.word107 ^ state.word95;
        state.word38 = state.word95 ^ state.word38;
        // word163 is updated with word19 and word125 and kept for word159 now and for word87 in
        // the next block.
        state.word163 = state.word19 | state.word163;
        state.word163 = state.word125 ^ state.word163;
        state.word159 = state.word163 ^ state.word159;
        state.word159 = state.word159 & ~state.word57;
        state.word159 = state.word161 ^ state.word159;
        state.word159 = state.word27 & ~state.word159;
        state.word159 = state.word126 ^ state.word159;
        state.word24 = state.word159 ^ state.word24;
        // word93 still holds word135 OR word2, so word93 becomes (word2 OR word24) XOR (word135 OR
        // word2).
        state.word159 = state.word2 | state.word24;
        state.word93 = state.word159 ^ state.word93;
        state.word158 = state.word93 ^ state.word158;
        state.word158 = state.word32 & ~state.word158;
        // word159 becomes word149 OR word135 OR word2 OR word24.
        state.word159 = state.word135 | state.word159;
        state.word159 = state.word149 | state.word159;
        // word89 is word16 OR word32 here, so this gives word32 XOR (word24 AND (word16 OR
        // word32)).
        state.word89 = state.word24 & state.word89;
        state.word89 = state.word32 ^ state.word89;
        state.word126 = state.word135 | state.word24;
        state.word161 = state.word24 & state.word120;
        state.word125 = state.word2 ^ state.word24;
        state.word95 = state.word149 | state.word125;
        state.word107 = state.word125 & ~state.word135;
        state.word107 = state.word2 ^ state.word107;
        state.word142 = state.word125 ^ state.word135;
        state.word116 = state.word125 & ~state.word135;
        state.word151 = state.word24 & state.word32;
        state.word151 = state.word0 | state.word151;
        state.word151 = state.word89 ^ state.word151;
        // word89 was consumed by word151 on the previous statement and can now be replaced.
        state.word89 = state.word2 & ~state.word24;
        state.word103 = state.word89 & ~state.word135;
        state.word103 = state.word103 & ~state.word149;
        state.word159 = state.word89 ^ state.word159;
        state.word159 = state.word32 & ~state.word159;
        // (word2 AND NOT word24) OR word24 equals word2 OR word24.
        state.word91 = state.word89 | state.word24;
        state.word115 = state.word91 ^ state.word135;
        state.word103 = state.word115 ^ state.word103;
        state.word89 = state.word89 & ~state.word149;
        state.word89 = state.word93 ^ state.word89;
        state.word89 = state.word32 & state.word89;
        state.word89 = state.word103 ^ state.word89;
        state.word103 = state.word24 & state.word2;
        state.word93 = state.word103 & ~state.word149;
        state.word93 = state.word107 ^ state.word93;
        state.word93 = state.word32 & ~state.word93;
        // word103 XOR (word103 AND NOT word135) equals word103 AND word135, so word115 is word24
        // AND word2 AND word135.
        state.word115 = state.word103 & ~state.word135;
        state.word115 = state.word103 ^ state.word115;
        state.word95 = state.word115 ^ state.word95;
        state.word95 = state.word32 & ~state.word95;
        state.word115 = state.word115 & ~state.word149;
        state.word115 = state.word126 ^ state.word115;
        state.word93 = state.word115 ^ state.word93;
        state.word103 = state.word149 | state.word103;
        state.word103 = state.word142 ^ state.word103;
        state.word159 = state.word103 ^ state.word159;
        // word164 still holds word16 XOR word32 from the word32 products.
        state.word103 = state.word164 ^ state.word24;
        state.word142 = state.word24 & ~state.word120;
        state.word142 = state.word150 ^ state.word142;
        state.word115 = state.word24 & state.word150;
        state.word157 = state.word115 ^ state.word157;
        state.word115 = state.word24 & ~state.word135;
        // word140 still holds word135 OR word2, so it becomes (word135 OR word2) XOR word24.
        state.word140 = state.word24 ^ state.word140;
        state.word126 = state.word149 & ~state.word140;
        state.word126 = state.word107 ^ state.word126;
        state.word95 = state.word126 ^ state.word95;
        // word164 XOR (word24 AND NOT word164) equals word164 OR word24: a 1 in word164 passes,
        // and elsewhere word24 decides.
        state.word126 = state.word24 & ~state.word164;
        state.word126 = state.word164 ^ state.word126;
        state.word113 = state.word24 & ~state.word113;
        state.word113 = state.word120 ^ state.word113;
        // word24 AND NOT (word24 AND NOT word2) equals word24 AND word2.
        state.word107 = state.word24 & ~state.word2;
        state.word162 = state.word24 & ~state.word107;
        state.word136 = state.word135 | state.word162;
        state.word136 = state.word125 ^ state.word136;
        state.word136 = state.word136 & ~state.word149;
        state.word136 = state.word140 ^ state.word136;
        state.word158 = state.word136 ^ state.word158;
        state.word116 = state.word162 ^ state.word116;
        state.word115 = state.word162 ^ state.word115;
        // As above, x XOR (x AND NOT word135) equals x AND word135, so word162 = word24 AND NOT
        // word2 AND word135.
        state.word162 = state.word107 & ~state.word135;
        state.word162 = state.word107 ^ state.word162;
        state.word136 = state.word32 & ~state.word162;
        state.word140 = state.word135 | state.word107;
        state.word140 = state.word107 ^ state.word140;
        state.word140 = state.word149 & ~state.word140;
        state.word140 = state.word125 ^ state.word140;
        state.word136 = state.word140 ^ state.word136;
        state.word140 = state.word149 | state.word107;
        state.word140 = state.word115 ^ state.word140;
        state.word140 = state.word32 & state.word140;
        state.word140 = state.word162 ^ state.word140;
        state.word107 = state.word135 | state.word107;
        state.word107 = state.word91 ^ state.word107;
        state.word107 = state.word149 | state.word107;
        state.word107 = state.word116 ^ state.word107;
        state.word107 = state.word107 ^ state.word32;
        // The rest of this block prepares word116, word91, word113, word79, word161, word164,
        // word76, word142, word120 and word150, which stay unread until they are ANDed with word8
        // and combined with word62, so writing any of them in between would change the round.
        state.word116 = state.word24 & ~state.word76;
        state.word116 = state.word79 ^ state.word116;
        state.word91 = state.word0 | state.word116;
        state.word91 = state.word113 ^ state.word91;
        state.word116 = state.word0 | state.word116;
        state.word116 = state.word76 ^ state.word116;
        state.word113 = state.word24 & ~state.word32;
        state.word113 = state.word120 ^ state.word113;
        state.word113 = state.word0 | state.word113;
        state.word113 = state.word142 ^ state.word113;
        state.word79 = state.word24 & ~state.word79;
        state.word79 = state.word164 ^ state.word79;
        state.word79 = state.word0 | state.word79;
        state.word79 = state.word161 ^ state.word79;
        // word32 XOR (word24 AND NOT word32) equals word32 OR word24.
        state.word161 = state.word24 & ~state.word32;
        state.word161 = state.word32 ^ state.word161;
        state.word164 = state.word161 & ~state.word0;
        state.word164 = state.word24 ^ state.word164;
        state.word161 = state.word0 | state.word161;
        state.word76 = state.word24 & state.word76;
        state.word76 = state.word32 ^ state.word76;
        state.word161 = state.word76 ^ state.word161;
        state.word142 = state.word0 | state.word76;
        state.word142 = state.word103 ^ state.word142;
        state.word120 = state.word24 & ~state.word32;
        state.word120 = state.word0 | state.word120;
        state.word120 = state.word126 ^ state.word120;
        state.word150 = state.word24 & state.word150;
        state.word150 = state.word16 ^ state.word150;
        state.word150 = state.word0 & state.word150;
        state.word150 = state.word103 ^ state.word150;

        // word87 is folded into word44 using word163, word108 and word75 left by the word19 group.
        state.word87 = state.word163 ^ state.word87;
        state.word87 = state.word57 | state.word87;
        state.word87 = state.word108 ^ state.word87;
        state.word87 = state.word87 & state.word27;
        state.word87 = state.word75 ^ state.word87;
        state.word44 = state.word87 ^ state.word44;
        // Products of the new word44 with word6, word28 and word36, later selected by word60.
        state.word87 = state.word44 & ~state.word6;
        state.word75 = state.word6 & ~state.word44;
        // word75 XOR (word75 AND NOT word28) is word75 AND word28, so word108 = word6 AND NOT
        // word44 AND word28 AND NOT word36.
        state.word108 = state.word75 & ~state.word28;
        state.word108 = state.word75 ^ state.word108;
        state.word108 = state.word108 & ~state.word36;
        state.word75 = state.word75 & ~state.word28;
        state.word75 = state.word87 ^ state.word75;
        // word163 and word75 get the same masked value; the first statement reads word75 before
        // the second replaces it.
        state.word163 = state.word75 & ~state.word36;
        state.word75 = state.word75 & ~state.word36;
        state.word103 = state.word44 ^ state.word6;
        state.word126 = state.word103 & ~state.word28;
        state.word162 = state.word44 & state.word6;
        // word6 AND NOT (word44 AND word6) is word6 AND NOT word44.
        state.word115 = state.word6 & ~state.word162;
        state.word71 = state.word115 ^ state.word71;
        state.word125 = state.word28 | state.word115;
        state.word125 = state.word87 ^ state.word125;
        state.word125 = state.word125 ^ state.word36;
        state.word111 = state.word115 ^ state.word111;
        state.word134 = state.word111 & ~state.word36;
        state.word75 = state.word111 ^ state.word75;
        state.word13 = state.word162 ^ state.word13;
        state.word160 = state.word13 ^ state.word160;
        state.word92 = state.word162 & ~state.word28;
        state.word92 = state.word92 & ~state.word36;
        state.word92 = state.word115 ^ state.word92;
        state.word115 = state.word28 | state.word162;
        state.word67 = state.word6 | state.word44;
        state.word114 = state.word67 & ~state.word28;
        // (word28 OR word67) XOR word67 is word28 AND NOT word67.
        state.word123 = state.word28 | state.word67;
        state.word123 = state.word67 ^ state.word123;
        state.word123 = state.word123 ^ state.word36;
        state.word59 = state.word28 | state.word67;
        state.word59 = state.word87 ^ state.word59;
        // word72 still holds word6 OR word36 from much earlier.
        state.word72 = state.word59 ^ state.word72;
        state.word59 = state.word67 & ~state.word28;
        state.word59 = state.word162 ^ state.word59;
        state.word59 = state.word59 & ~state.word36;
        // (word6 OR word44) AND NOT word6 gives word44 AND NOT word6 again, the same as this
        // block's first product.
        state.word87 = state.word67 & ~state.word6;
        state.word163 = state.word87 ^ state.word163;
        state.word126 = state.word87 ^ state.word126;
        // word128 is still word6 AND NOT word28 AND NOT word36 from the word28 products.
        state.word128 = state.word126 ^ state.word128;
        state.word126 = state.word36 & ~state.word126;
        state.word126 = state.word111 ^ state.word126;
        state.word111 = state.word28 | state.word87;
        state.word111 = state.word162 ^ state.word111;
        state.word134 = state.word111 ^ state.word134;
        state.word114 = state.word87 ^ state.word114;
        state.word114 = state.word36 | state.word114;
        state.word114 = state.word13 ^ state.word114;
        state.word67 = state.word28 | state.word67;
        state.word67 = state.word103 ^ state.word67;
        state.word59 = state.word67 ^ state.word59;

        // word48 is replaced only here, after all its uses as a gate; the new value leads to
        // word1.
        state.word48 = state.word78 & state.word48;
        state.word48 = state.word69 ^ state.word48;
        state.word86 = state.word48 | state.word86;
        state.word86 = state.word131 ^ state.word86;
        state.word1 = state.word86 ^ state.word1;
        // Products of word1 with word17, word25, word33, word9 and word63; they continue the
        // word133 and word73 values left by the first statements and end in word131, word78,
        // word103, word85 and word73.
        state.word86 = state.word17 & state.word1;
        // word17 AND NOT (word17 AND word1) is word17 AND NOT word1.
        state.word131 = state.word17 & ~state.word86;
        state.word131 = state.word25 | state.word131;
        state.word131 = state.word33 & state.word131;
        state.word73 = state.word86 ^ state.word73;
        state.word73 = state.word33 & ~state.word73;
        state.word133 = state.word73 ^ state.word133;
        state.word133 = state.word63 | state.word133;
        // x XOR (x AND NOT word25) is x AND word25, so word73 = word17 AND word1 AND word25; the
        // next two statements split it by word33, reading word73 before replacing it.
        state.word73 = state.word86 & ~state.word25;
        state.word73 = state.word86 ^ state.word73;
        state.word86 = state.word33 & state.word73;
        state.word73 = state.word33 & ~state.word73;
        state.word48 = state.word1 ^ state.word17;
        state.word69 = state.word25 | state.word48;
        // (word25 OR word48) XOR word48 is word25 AND NOT word48, so word78 starts as word33 AND
        // NOT (word25 AND NOT word48).
        state.word78 = state.word25 | state.word48;
        state.word78 = state.word48 ^ state.word78;
        state.word78 = state.word33 & ~state.word78;
        state.word67 = state.word48 & ~state.word25;
        state.word67 = state.word48 ^ state.word67;
        state.word86 = state.word67 ^ state.word86;
        state.word131 = state.word67 ^ state.word131;
        // word85 is still word17 AND NOT word25 from the start.
        state.word85 = state.word48 ^ state.word85;
        state.word78 = state.word85 ^ state.word78;
        state.word78 = state.word9 | state.word78;
        state.word78 = state.word131 ^ state.word78;
        state.word78 = state.word63 | state.word78;
        state.word131 = state.word33 & state.word85;
        state.word85 = state.word85 & ~state.word33;
        state.word48 = state.word25 | state.word48;
        state.word48 = state.word1 ^ state.word48;
        state.word67 = state.word1 & ~state.word17;
        state.word67 = state.word67 ^ state.word25;
        state.word85 = state.word67 ^ state.word85;
        state.word103 = state.word25 | state.word1;
        state.word103 = state.word33 & ~state.word103;
        state.word103 = state.word48 ^ state.word103;
        state.word103 = state.word103 & ~state.word9;
        state.word48 = state.word1 | state.word17;
        state.word13 = state.word33 & state.word48;
        state.word13 = state.word67 ^ state.word13;
        state.word103 = state.word13 ^ state.word103;
        // (word1 OR word17) AND NOT word17 equals word1 AND NOT word17.
        state.word48 = state.word48 & ~state.word17;
        state.word131 = state.word48 ^ state.word131;
        state.word131 = state.word9 | state.word131;
        state.word131 = state.word86 ^ state.word131;
        state.word131 = state.word63 & state.word131;
        // word65 is updated with word1 and word97 and passed into word60; it is then set to word38
        // OR word60.
        state.word65 = state.word1 | state.word65;
        state.word65 = state.word97 ^ state.word65;
        // word60 receives the word65 term; the following uses of word60 are gates that select
        // mostly among the products prepared in the word44 block.
        state.word60 = state.word65 ^ state.word60;
        state.word65 = state.word38 | state.word60;
        state.word128 = state.word60 & ~state.word128;
        state.word128 = state.word75 ^ state.word128;
        state.word71 = state.word60 & state.word71;
        state.word71 = state.word108 ^ state.word71;
        state.word71 = state.word71 | state.word52;
        state.word108 = state.word60 & ~state.word22;
        // word22 OR (word60 AND NOT word22) equals word22 OR word60, the same value stored in
        // word163 a few statements below.
        state.word75 = state.word22 | state.word108;
        state.word94 = state.word60 & ~state.word94;
        state.word94 = state.word134 ^ state.word94;
        state.word115 = state.word60 & ~state.word115;
        state.word115 = state.word163 ^ state.word115;
        state.word115 = state.word52 | state.word115;
        state.word163 = state.word22 | state.word60;
        state.word92 = state.word60 & state.word92;
        state.word92 = state.word125 ^ state.word92;
        state.word71 = state.word92 ^ state.word71;
        state.word3 = state.word71 ^ state.word3;
        state.word59 = state.word60 & ~state.word59;
        state.word59 = state.word126 ^ state.word59;
        state.word115 = state.word59 ^ state.word115;
        // word17 is XORed in last, outside the OR with word52, so this term is not masked by
        // word52.
        state.word115 = state.word115 ^ state.word17;
        state.word59 = state.word60 & state.word22;
        state.word126 = state.word22 & ~state.word60;
        state.word71 = state.word38 & ~state.word126;
        // word22 AND NOT (word22 AND NOT word60) equals word22 AND word60.
        state.word92 = state.word22 & ~state.word126;
        state.word72 = state.word60 & state.word72;
        state.word72 = state.word123 ^ state.word72;
        state.word72 = state.word52 | state.word72;
        state.word72 = state.word94 ^ state.word72;
        state.word23 = state.word72 ^ state.word23;
        state.word160 = state.word60 & state.word160;
        state.word160 = state.word114 ^ state.word160;
        state.word160 = state.word160 & ~state.word52;
        state.word160 = state.word128 ^ state.word160;
        state.word5 = state.word160 ^ state.word5;
        state.word160 = state.word60 ^ state.word22;
        // word10 and word8 each receive a term built from word1 OR a partner word, in the same
        // form as word65.
        state.word127 = state.word1 | state.word127;
        state.word127 = state.word80 ^ state.word127;
        state.word10 = state.word127 ^ state.word10;
        // word73 here is word33 AND NOT (word17 AND word1 AND word25) from above.
        state.word127 = state.word1 & ~state.word25;
        state.word127 = state.word17 ^ state.word127;
        state.word73 = state.word127 ^ state.word73;
        // (word25 OR word1) XOR word1 equals word25 AND NOT word1.
        state.word127 = state.word25 | state.word1;
        state.word127 = state.word1 ^ state.word127;
        state.word80 = state.word33 & ~state.word127;
        state.word80 = state.word69 ^ state.word80;
        state.word80 = state.word9 | state.word80;
        state.word137 = state.word1 | state.word137;
        state.word137 = state.word152 ^ state.word137;
        state.word8 = state.word137 ^ state.word8;
        // The values prepared after word24 are now ANDed with word8 and combined with word62; most
        // use word8 AND x, word164 uses word8 AND NOT x. The results feed word41, word27, word31
        // and word84.
        state.word151 = state.word8 & state.word151;
        state.word151 = state.word116 ^ state.word151;
        state.word151 = state.word62 & state.word151;
        state.word157 = state.word8 & state.word157;
        state.word157 = state.word79 ^ state.word157;
        state.word157 = state.word157 | state.word62;
        state.word76 = state.word8 & state.word76;
        // word139 is still word32 AND word16 AND word0 from the word32 products.
        state.word76 = state.word139 ^ state.word76;
        state.word76 = state.word62 | state.word76;
        state.word120 = state.word8 & state.word120;
        state.word120 = state.word91 ^ state.word120;
        state.word120 = state.word120 & ~state.word62;
        state.word161 = state.word8 & state.word161;
        state.word161 = state.word113 ^ state.word161;
        state.word76 = state.word161 ^ state.word76;
        state.word41 = state.word76 ^ state.word41;
        state.word164 = state.word8 & ~state.word164;
        state.word164 = state.word142 ^ state.word164;
        state.word157 = state.word164 ^ state.word157;
        state.word27 = state.word157 ^ state.word27;
        // word157 is reused after its last read: word5 XOR (word5 AND NOT word27) is word5 AND
        // word27. With word5=1, word27=0 the AND-NOT gives 1 and the XOR gives 0.
        state.word157 = state.word5 & ~state.word27;
        state.word157 = state.word5 ^ state.word157;
        state.word142 = state.word27 | state.word5;
        state.word76 = state.word5 ^ state.word27;
        state.word161 = state.word5 & ~state.word27;
        // word164 and word151 still hold the values gated by word8 just above.
        state.word151 = state.word164 ^ state.word151;
        state.word31 = state.word151 ^ state.word31;
        // word110 has held word0 OR word32 since the word32 products.
        state.word110 = state.word8 & state.word110;
        state.word110 = state.word150 ^ state.word110;
        state.word120 = state.word110 ^ state.word120;
        state.word84 = state.word120 ^ state.word84;
        state.word120 = state.word5 | state.word84;
        state.word110 = state.word5 & ~state.word84;
        // word64 = word145 XOR (word64 AND NOT word1), accumulated into word58.
        state.word64 = state.word64 & ~state.word1;
        state.word64 = state.word145 ^ state.word64;
        state.word58 = state.word64 ^ state.word58;
        // Products of the new word58 with word34, word42 and word50; word164 simplifies to word58
        // OR word34 and word139 to word58 AND word34.
        state.word64 = state.word42 & state.word58;
        state.word145 = state.word34 ^ state.word58;
        state.word150 = state.word42 & state.word145;
        state.word151 = state.word34 & ~state.word58;
        state.word164 = state.word58 | state.word151;
        state.word113 = state.word34 | state.word58;
        state.word91 = state.word58 & ~state.word34;
        state.word139 = state.word58 & ~state.word91;
        state.word79 = state.word50 & ~state.word91;

        // word116 = word1 AND NOT word25 is used twice: in word137 now and in the word26 chain
        // below.
        state.word116 = state.word1 & ~state.word25;
        state.word137 = state.word116 & ~state.word33;
        state.word137 = state.word9 | state.word137;
        state.word137 = state.word85 ^ state.word137;
        state.word133 = state.word137 ^ state.word133;
        state.word40 = state.word133 ^ state.word40;
        // word140 and word136 still hold the values finished at the end of the word24 block;
        // word40 selects between them before the sum reaches word15.
        state.word140 = state.word40 & ~state.word140;
        state.word140 = state.word136 ^ state.word140;
        state.word15 = state.word140 ^ state.word15;
        state.word140 = state.word15 & ~state.word23;
        state.word136 = state.word31 | state.word15;
        state.word133 = state.word15 & state.word23;
        // word1 is XORed in after the word40 gate, so it reaches word89 unmasked; word115 here is
        // the value finished with word17 under word60.
        state.word89 = state.word40 & ~state.word89;
        state.word89 = state.word158 ^ state.word89;
        state.word89 = state.word89 ^ state.word1;
        state.word158 = state.word89 & state.word115;
        state.word95 = state.word40 & ~state.word95;
        state.word95 = state.word107 ^ state.word95;
        state.word37 = state.word95 ^ state.word37;
        state.word95 = state.word37 & ~state.word5;
        state.word107 = state.word5 | state.word37;
        // word93 and word159 are the values finished in the word24 block.
        state.word93 = state.word40 & state.word93;
        state.word93 = state.word159 ^ state.word93;
        state.word19 = state.word93 ^ state.word19;
        state.word93 = state.word19 & ~state.word27;
        state.word159 = state.word27 | state.word19;
        // word127 is word25 AND NOT word1 and word73 holds its update from word127's earlier
        // value; the result goes into word131 and then word26.
        state.word116 = state.word33 & state.word116;
        state.word116 = state.word127 ^ state.word116;
        state.word116 = state.word9 | state.word116;
        state.word116 = state.word73 ^ state.word116;
        state.word131 = state.word116 ^ state.word131;
        state.word26 = state.word131 ^ state.word26;
        // Products of the new word26 with word34, word58, word42, word50, word135, word2 and
        // word105; under word4 gates they end in word7, word21, word57 and word47.
        state.word131 = state.word26 & ~state.word113;
        state.word131 = state.word42 & state.word131;
        state.word73 = state.word26 & ~state.word58;
        state.word73 = state.word42 | state.word73;
        state.word113 = state.word113 ^ state.word26;
        state.word131 = state.word113 ^ state.word131;
        state.word127 = state.word26 & state.word34;
        state.word127 = state.word58 ^ state.word127;
        state.word127 = state.word42 & state.word127;
        state.word137 = state.word26 & ~state.word91;
        state.word137 = state.word151 ^ state.word137;
        state.word85 = state.word42 & state.word137;
        state.word85 = state.word139 ^ state.word85;
        state.word152 = state.word26 & state.word164;
        state.word152 = state.word34 ^ state.word152;
        state.word64 = state.word152 ^ state.word64;
        state.word64 = state.word50 & state.word64;
        // word69 and word152 get the same OR; word152 is then reduced to (word2 OR word135) AND
        // NOT word26, while word69 keeps the OR.
        state.word152 = state.word135 | state.word26;
        state.word69 = state.word2 | state.word152;
        state.word152 = state.word2 | state.word152;
        state.word152 = state.word26 ^ state.word152;
        state.word128 = state.word26 & ~state.word34;
        state.word128 = state.word145 ^ state.word128;
        // word114 must read word128 before the next statement clears word42's bits from it.
        state.word114 = state.word42 & state.word128;
        state.word128 = state.word128 & ~state.word42;
        state.word72 = state.word26 & ~state.word139;
        state.word72 = state.word58 ^ state.word72;
        state.word94 = state.word26 & state.word135;
        state.word123 = state.word94 & ~state.word34;
        state.word123 = state.word118 ^ state.word123;
        state.word123 = state.word123 & ~state.word105;
        state.word125 = state.word94 & ~state.word2;
        state.word134 = state.word94 ^ state.word2;
        state.word134 = state.word134 | state.word34;
        state.word134 = state.word94 ^ state.word134;
        state.word134 = state.word105 | state.word134;
        // word91 XOR (word26 AND NOT word91) equals word91 OR word26.
        state.word97 = state.word26 & ~state.word91;
        state.word97 = state.word91 ^ state.word97;
        state.word97 = state.word97 & ~state.word42;
        state.word97 = state.word137 ^ state.word97;
        state.word79 = state.word97 ^ state.word79;
        state.word97 = state.word135 ^ state.word26;
        state.word69 = state.word97 ^ state.word69;
        state.word137 = state.word34 & state.word69;
        state.word137 = state.word105 | state.word137;
        state.word69 = state.word34 & ~state.word69;
        state.word86 = state.word2 | state.word97;
        state.word48 = state.word86 | state.word34;
        state.word48 = state.word152 ^ state.word48;
        state.word134 = state.word48 ^ state.word134;
        state.word134 = state.word10 & state.word134;
        state.word86 = state.word86 & ~state.word34;
        state.word48 = state.word26 & ~state.word135;
        state.word96 = state.word48 ^ state.word96;
        state.word96 = state.word96 & ~state.word105;
        state.word152 = state.word48 ^ state.word2;
        // word26 AND NOT (word26 AND NOT word135) equals word26 AND word135.
        state.word48 = state.word26 & ~state.word48;
        state.word48 = state.word2 | state.word48;
        state.word48 = state.word94 ^ state.word48;
        state.word48 = state.word34 & ~state.word48;
        state.word48 = state.word97 ^ state.word48;
        // word91 XOR (word26 AND word91) equals word91 AND NOT word26.
        state.word13 = state.word26 & state.word91;
        state.word13 = state.word91 ^ state.word13;
        state.word13 = state.word42 & ~state.word13;
        state.word13 = state.word113 ^ state.word13;
        state.word64 = state.word13 ^ state.word64;
        state.word13 = state.word26 & ~state.word34;
        state.word13 = state.word58 ^ state.word13;
        state.word128 = state.word13 ^ state.word128;
        state.word128 = state.word50 & ~state.word128;
        state.word113 = state.word42 & ~state.word13;
        state.word113 = state.word72 ^ state.word113;
        state.word113 = state.word50 & state.word113;
        // word145 XOR (word26 AND NOT word145) equals word145 OR word26.
        state.word72 = state.word26 & ~state.word145;
        state.word72 = state.word145 ^ state.word72;
        state.word150 = state.word72 ^ state.word150;
        state.word150 = state.word50 & ~state.word150;
        state.word150 = state.word85 ^ state.word150;
        state.word150 = state.word4 | state.word150;
        state.word72 = state.word42 & ~state.word72;
        state.word85 = state.word26 & ~state.word151;
        state.word85 = state.word145 ^ state.word85;
        state.word85 = state.word42 | state.word85;
        state.word85 = state.word13 ^ state.word85;
        // Three results of the word26 chain meet here and reach word7, which is then ANDed with
        // word136.
        state.word113 = state.word85 ^ state.word113;
        state.word150 = state.word113 ^ state.word150;
        state.word7 = state.word150 ^ state.word7;
        // word136 here is word31 OR word15 from just after word15's update.
        state.word136 = state.word7 & state.word136;
        state.word150 = state.word26 & ~state.word34;
        state.word150 = state.word139 ^ state.word150;
        // word150 XOR (word42 AND NOT word150) equals word150 OR word42.
        state.word139 = state.word42 & ~state.word150;
        state.word139 = state.word150 ^ state.word139;
        state.word150 = state.word26 & state.word58;
        state.word150 = state.word145 ^ state.word150;
        state.word145 = state.word42 & state.word150;
        state.word145 = state.word34 ^ state.word145;
        state.word145 = state.word50 & state.word145;
        state.word145 = state.word127 ^ state.word145;
        state.word145 = state.word4 | state.word145;
        // word73, word128 and word145 are chained by XOR, so word21 receives all three.
        state.word73 = state.word150 ^ state.word73;
        state.word128 = state.word73 ^ state.word128;
        state.word145 = state.word128 ^ state.word145;
        state.word21 = state.word145 ^ state.word21;
        // Products of the new word21 with word37, word5 and word84; word128 reduces to word37 AND
        // word21, then becomes word37 OR word21 once word13 has read it.
        state.word145 = state.word37 & ~state.word21;
        state.word128 = state.word37 & ~state.word145;
        state.word107 = state.word145 ^ state.word107;
        state.word107 = state.word107 & ~state.word84;
        state.word107 = state.word21 ^ state.word107;
        state.word73 = state.word5 | state.word145;
        state.word73 = state.word37 ^ state.word73;
        state.word73 = state.word84 | state.word73;
        state.word150 = state.word5 | state.word145;
        state.word127 = state.word145 & ~state.word5;
        state.word113 = state.word21 & ~state.word37;
        // word85 and word13 start from the same OR and diverge.
        state.word85 = state.word5 | state.word113;
        state.word13 = state.word5 | state.word113;
        state.word13 = state.word128 ^ state.word13;
        state.word128 = state.word37 | state.word113;
        state.word85 = state.word128 ^ state.word85;
        state.word85 = state.word84 | state.word85;
        state.word128 = state.word128 & ~state.word5;
        state.word128 = state.word21 ^ state.word128;
        state.word85 = state.word128 ^ state.word85;
        state.word113 = state.word113 & ~state.word5;
        state.word113 = state.word145 ^ state.word113;
        state.word110 = state.word113 ^ state.word110;
        state.word113 = state.word37 | state.word21;
        state.word95 = state.word113 ^ state.word95;
        state.word113 = state.word84 & ~state.word95;
        state.word113 = state.word21 ^ state.word113;
        state.word73 = state.word95 ^ state.word73;
        // word95 must be read by the OR into word145 before it is rebuilt two statements later.
        state.word95 = state.word21 ^ state.word5;
        state.word145 = state.word95 | state.word84;
        state.word145 = state.word127 ^ state.word145;
        state.word95 = state.word95 | state.word84;
        state.word95 = state.word13 ^ state.word95;
        state.word13 = state.word21 ^ state.word37;
        state.word150 = state.word13 ^ state.word150;
        state.word120 = state.word150 ^ state.word120;
        state.word150 = state.word26 & state.word164;
        state.word72 = state.word150 ^ state.word72;
        state.word72 = state.word50 & state.word72;
        state.word72 = state.word131 ^ state.word72;
        state.word72 = state.word72 & ~state.word4;
        state.word72 = state.word79 ^ state.word72;
        state.word57 = state.word72 ^ state.word57;
        // Products of the new word57 with word41 and word3; word131, word150 and word128 all
        // receive the same AND.
        state.word72 = state.word57 & ~state.word41;
        state.word79 = state.word57 & ~state.word41;
        state.word131 = state.word57 & state.word41;
        state.word150 = state.word57 & state.word41;
        state.word13 = state.word57 & state.word3;
        state.word127 = state.word41 ^ state.word57;
        state.word127 = state.word3 & state.word127;
        state.word128 = state.word57 & state.word41;
        // word164 here is word58 OR word34 from the word58 products.
        state.word164 = state.word26 & state.word164;
        state.word164 = state.word151 ^ state.word164;
        state.word114 = state.word164 ^ state.word114;
        state.word114 = state.word50 & ~state.word114;
        state.word114 = state.word139 ^ state.word114;
        state.word114 = state.word114 & ~state.word4;
        state.word114 = state.word64 ^ state.word114;
        state.word47 = state.word114 ^ state.word47;
        // word114 OR word26 equals word135 OR word26, because word114 is word135 AND NOT word26.
        state.word114 = state.word135 & ~state.word26;
        state.word64 = state.word114 | state.word26;
        state.word139 = state.word64 & ~state.word2;
        state.word139 = state.word135 ^ state.word139;
        state.word86 = state.word139 ^ state.word86;
        state.word137 = state.word86 ^ state.word137;
        state.word134 = state.word137 ^ state.word134;
        // word25 is XORed in after all gates, so it reaches word134 unmasked.
        state.word134 = state.word134 ^ state.word25;
        // word137 and word164 both get word115 OR word134, and word86 and word151 both get word134
        // AND NOT word115.
        state.word137 = state.word115 | state.word134;
        state.word86 = state.word134 & ~state.word115;
        state.word164 = state.word115 | state.word134;
        state.word151 = state.word134 & ~state.word115;
        state.word69 = state.word139 ^ state.word69;
        // word64 is still word135 OR word26; it is masked by NOT word2 and NOT word34, combined
        // with word125 and gated by word10.
        state.word64 = state.word64 & ~state.word2;
        state.word64 = state.word64 & ~state.word34;
        state.word64 = state.word125 ^ state.word64;
        state.word64 = state.word10 & ~state.word64;
        // word141 still holds word135 AND NOT word2 from much earlier.
        state.word141 = state.word114 ^ state.word141;
        state.word141 = state.word141 | state.word34;
        state.word141 = state.word2 ^ state.word141;
        state.word141 = state.word105 | state.word141;
        // word125 = word135 XOR (word2 OR word114) is read by the next chain and again just after
        // it, before the last rebuild.
        state.word125 = state.word2 | state.word114;
        state.word125 = state.word135 ^ state.word125;
        state.word91 = state.word34 & state.word125;
        state.word91 = state.word152 ^ state.word91;
        state.word91 = state.word91 & ~state.word105;
        state.word91 = state.word48 ^ state.word91;
        state.word125 = state.word125 & ~state.word34;
        state.word125 = state.word97 ^ state.word125;
        state.word141 = state.word125 ^ state.word141;
        // x XOR (x AND NOT word2) equals x AND word2, so word125 becomes word114 AND word2 before
        // word34 and word118 are applied.
        state.word125 = state.word114 & ~state.word2;
        state.word125 = state.word114 ^ state.word125;
        state.word125 = state.word34 & state.word125;
        state.word125 = state.word118 ^ state.word125;
        state.word123 = state.word125 ^ state.word123;
        state.word123 = state.word10 & ~state.word123;
        state.word123 = state.word91 ^ state.word123;
        // The last accumulation; word39's new value and the updated word31 give the final
        // products.
        state.word39 = state.word123 ^ state.word39;
        // word123 and word125 both get word39 AND NOT word31, word118 and word48 both get word39
        // AND word31, and word91 their XOR; the round ends without reading them, leaving them in
        // the state.
        state.word123 = state.word39 & ~state.word31;
        state.word91 = state.word31 ^ state.word39;
        state.word125 = state.word39 & ~state.word31;
        state.word118 = state.word39 & state.word31;
        state.word48 = state.word39 & state.word31;
        // word2 OR word114 is formed again because word125, which held it, has been overwritten
        // since.
        state.word67 = state.word2 | state.word114;
        state.word67 = state.word97 ^ state.word67;
    }
}
