/*
 * Plain storage with no methods, so no call order is imposed: whatever code drives the rounds
 * decides when each word is written and read. The fields are package-private longs, and Java sets
 * them to zero in a new instance, so every lane starts cleared. Each long has 64 bits, so one
 * instance carries up to 64 lanes side by side.
 */
package unnamed;

/**
 * The shared word store of BlockRound and BitslicedRound: one long per named word, each bit a
 * separate lane. The rounds read and overwrite these fields in place.
 */
final class CipherState {
    // BlockRound words
    long word0, word1, word2, word3, word4, word5, word6, word7, word8, word9, word10, word11;
    /**
     * The fields keep their values between calls. A reused instance starts the next round with
     * whatever the last round left, unless the round overwrites the word before reading it.
     */
    long word13, word14, word15, word16, word17, word18, word19, word20, word21, word22, word23, word24;
    long word25, word26, word27, word28, word29, word31, word32, word33, word34, word35, word36, word37;
    long word38, word39, word40, word41, word42, word44, word45, word47, word48, word49, word50, word52;
    long word53, word54, word56, word57, word58, word59, word60, word61, word62, word63, word64, word65;
    long word66, word67, word68, word69, word70, word71, word72, word73, word74, word75, word76, word77;
    long word78, word79, word80, word81, word82, word84, word85, word86, word87, word88, word89, word91;
    long word92, word93, word94, word95, word96, word97, word98, word99, word100, word101, word102, word103;
    long word104, word105, word106, word107, word108, word110, word111, word112, word113, word114, word115, word116;
    long word117, word118, word119, word120, word121, word122, word123, word124, word125, word126, word127, word128;
    long word129, word130, word131, word132, word133, word134, word135, word136, word137, word138, word139, word140;
    long word141, word142, word143, word144, word145, word146, word147, word149, word150, word151, word152, word153;
    long word154, word155, word157, word158, word159, word160, word161, word162, word163, word164;

    // BitslicedRound words
    long v01, v02, v03, v04, v05, v06, v07, v08, v09, v10, v11, v12;
    /**
     * The names only label storage, and declaration order has no effect on how the fields are
     * reached. These are ordinary non-volatile fields with no locking, so one instance gives no
     * visibility guarantees between threads.
     */
    long v13, v14, v15, v16, v17, v18, v19, v20, v21, v22, v23, v24;
    long v25, v26, v27, v28, v29, v30, v31, v32, v33, v34, v35, v36;
    long v37, v38, v39, v40, v41, v42, v43, v44, v45, v46, v47, v48;
    long v49, v50, v51, v52, v53, v54, v55, v56, v57, v58, v59, v60;
    long v61, v62, v63, v64, v65, v66, v67, v68, v69, v70, v71, v72;
    long v73, v74, v75, v76, v77, v78, v79, v80, v81, v82, v83, v84;
    long v85, v86, v87, v88, v89, v90, v91, v92, v93, v94, v95, v96;
    long v97, v98, v99, v100, v101, v102, v103, v104, v105, v106, v107, v108;
    long v109, v110, v111, v112, v113, v114, v115, v116, v117, v118, v119, v120;
    long v121, v122, v123, v124, v125, v126, v127, v128, v129, v130, v131, v132;
    long v133, v134, v135, v136, v137, v138, v139, v140, v141, v142, v143, v144;
    long v145, v146, v147, v148, v149, v150, v151, v152, v153, v154, v155, v156;
    long v157, v158, v159, v160, v161, v162, v163, v164, v165, v166, v167, v168;
    long v169, v170, v171, v172, v173, v174, v175, v176, v177, v178, v179, v180;
    long v181, v182;
}
