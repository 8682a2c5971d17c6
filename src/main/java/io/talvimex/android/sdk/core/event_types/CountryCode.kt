package io.talvimex.android.sdk.core.event_types

/**
 * Values are full English names, not short codes. toString returns the value, but valueOf and name
 * use the constant, so CountryCode.valueOf("United States") throws and a lookup by value has to
 * scan values().
 */
enum class CountryCode(private val value : String) {
    /**
     * AscensionIsland is its own entry, although the SaintHelena value also names Ascension.
     */
    AscensionIsland(value ="Ascension Island"), //Also referred to as "Ascension"
    Andorra(value ="Andorra"),
    UnitedArabEmirates(value ="United Arab Emirates"), //Also referred to as the "Emirates"
    Afghanistan(value ="Afghanistan"),
    AntiguaAndBarbuda(value ="Antigua and Barbuda"),
    Anguilla(value ="Anguilla"),
    Albania(value ="Albania"),
    Armenia(value ="Armenia"),
    /**
     * Former states such as NetherlandsAntilles, SerbiaAndMontenegro, USSR, Yugoslavia and Zaire
     * sit beside current ones, so one place can match more than one value.
     */
    NetherlandsAntilles(value ="Netherlands Antilles"),
    Angola(value ="Angola"),
    Antarctica(value ="Antarctica"),
    Argentina(value ="Argentina"),
    AmericanSamoa(value ="American Samoa"),
    Austria(value ="Austria"),
    Australia(value ="Australia"),
    Aruba(value ="Aruba"),
    AlandIslands(value ="\u00c5land Islands"),
    Azerbaijan(value ="Azerbaijan"),
    BosniaAndHerzegovina(value ="Bosnia and Herzegovina"),
    Barbados(value ="Barbados"),
    Bangladesh(value ="Bangladesh"),
    Belgium(value ="Belgium"),
    BurkinaFaso(value ="Burkina Faso"),
    Bulgaria(value ="Bulgaria"),
    Bahrain(value ="Bahrain"),
    Burundi(value ="Burundi"),
    Benin(value ="Benin"),
    SaintBarthelemy(value ="Saint Barthelemy"),
    Bermuda(value ="Bermuda"),
    BruneiDarussalam(value ="Brunei Darussalam"),
    Bolivia(value ="Bolivia"), //Also referred to as "Bolivia, Plurinational State Of"
    CaribbeanNetherlands(value ="Caribbean Netherlands"), //Also referred to as "Bonaire, Sint Eustatius and Saba"
    Brazil(value ="Brazil"),
    Bahamas(value ="Bahamas"), //Also referred to as "The Bahamas"
    Bhutan(value ="Bhutan"),
    /**
     * Burma and Myanmar are two constants with two different values.
     */
    Burma(value ="Burma"), //Also referred to as "Myanmar" or "Union of Myanmar"
    BouvetIsland(value ="Bouvet Island"),
    Botswana(value ="Botswana"),
    Belarus(value ="Belarus"),
    Belize(value ="Belize"),
    Canada(value ="Canada"),
    CocosIslands(value ="Cocos Islands"), //Also referred to as the "Keeling Islands"
    DemocraticRepublicCongo(value ="Democratic Republic of the Congo"),
    CentralAfricanRepublic(value ="Central African Republic"),
    Congo(value ="Congo"), //Also referred to as "Republic of Congo", "Congo-Brazzaville" or "Republic of the Congo"
    Switzerland(value ="Switzerland"),
    IvoryCoast(value ="Ivory Coast"), //Also referred to as "Côte d'Ivoire"
    CookIslands(value ="Cook Islands"),
    Chile(value ="Chile"),
    Cameroon(value ="Cameroon"),
    China(value ="China"),
    Colombia(value ="Colombia"),
    ClippertonIsland(value ="Clipperton Island"),
    CostaRica(value ="Costa Rica"),
    /**
     * SerbiaAndMontenegro, Serbia and Montenegro are three separate entries.
     */
    SerbiaAndMontenegro(value ="Serbia and Montenegro"),
    Cuba(value ="Cuba"),
    CapeVerde(value ="Cape Verde"), //Also referred to as the "Cabo Verde"
    Curacao(value ="Curacao"),
    ChristmasIsland(value ="Christmas Island"),
    Cyprus(value ="Cyprus"),
    CzechRepublic(value ="Czech Republic"), //Also referred to as "Czechia"
    Germany(value ="Germany"), //Also referred to as "Deutschland" or "Federal Republic Of Germany"
    DiegoGarcia(value ="Diego Garcia"),
    Djibouti(value ="Djibouti"),
    Denmark(value ="Denmark"),
    Dominica(value ="Dominica"),
    DominicanRepublic(value ="Dominican Republic"),
    Algeria(value ="Algeria"),
    Ecuador(value ="Ecuador"),
    Estonia(value ="Estonia"),
    Egypt(value ="Egypt"),
    WesternSahara(value ="Western Sahara"),
    Eritrea(value ="Eritrea"),
    Spain(value ="Spain"),
    Ethiopia(value ="Ethiopia"),
    Finland(value ="Finland"),
    Fiji(value ="Fiji"),
    FalklandIslands(value ="Falkland Islands"), //Also referred to as the "Malvinas"
    Micronesia(value ="Federated States of Micronesia"),
    FaroeIslands(value ="Faroe Islands"),
    France(value ="France"), //Also referred to as "French Republic"
    Gabon(value ="Gabon"),
    UnitedKingdom(value ="United Kingdom"), //Also referred to as the "United Kingdom of Great Britain and Northern Ireland"
    Grenada(value ="Grenada"),
    Georgia(value ="Georgia"),
    FrenchGuiana(value ="French Guiana"),
    Guernsey(value ="Guernsey"),
    Ghana(value ="Ghana"),
    Gibraltar(value ="Gibraltar"),
    Greenland(value ="Greenland"),
    Gambia(value ="Gambia"), //Also referred to as "the Gambia"
    Guinea(value ="Guinea"),
    Guadeloupe(value ="Guadeloupe"),
    EquatorialGuinea(value ="Equatorial Guinea"),
    Greece(value ="Greece"),
    SouthGeorgiaAndSouthSandwichIslands(value ="South Georgia and the South Sandwich Islands"), //Also referred to as "South Georgia and South Sandwich Islands" or "South Georgia and the South Sandwich Is."
    Guatemala(value ="Guatemala"),
    Guam(value ="Guam"),
    GuineaBissau(value ="Guinea-Bissau"),
    Guyana(value ="Guyana"),
    HongKong(value ="Hong Kong"),
    HeardIslandAndMcDonaldIslands(value ="Heard Island and McDonald Islands"),
    Honduras(value ="Honduras"),
    Croatia(value ="Croatia"),
    Haiti(value ="Haiti"),
    Hungary(value ="Hungary"),
    Indonesia(value ="Indonesia"),
    Ireland(value ="Ireland"),
    Israel(value ="Israel"),
    IsleOfMan(value ="Isle of Man"), //Also referred to as the "Man"
    India(value ="India"),
    Iraq(value ="Iraq"),
    /**
     * Several values use the long form, as with Iran, Moldova, Russia, Syria, Tanzania and
     * Venezuela, so the value differs from the constant name. The trailing comments give other
     * names that are not values here.
     */
    Iran(value ="Islamic Republic of Iran"), //Also referred to as "Iran, Islamic Republic Of"
    Iceland(value ="Iceland"),
    Italy(value ="Italy"),
    Jersey(value ="Jersey"),
    Jamaica(value ="Jamaica"),
    Jordan(value ="Jordan"),
    Japan(value ="Japan"),
    Kenya(value ="Kenya"),
    Kyrgyzstan(value ="Kyrgyzstan"),
    Cambodia(value ="Cambodia"),
    Kiribati(value ="Kiribati"),
    Comoros(value ="Comoros"), //Also referred to as the "Comoro Islands"
    SaintKittsAndNevis(value ="Saint Kitts and Nevis"),
    NorthKorea(value ="Democratic People's Republic of Korea"), //Also referred to as the "North Korea"
    SouthKorea(value ="Republic of Korea"), //Also referred to as the "South Korea"
    Kuwait(value ="Kuwait"),
    CaymanIslands(value ="Cayman Islands"),
    Kazakhstan(value ="Kazakhstan"),
    /**
     * A constant named Lao also exists in LanguageCode, with a different value and type.
     */
    Lao(value ="Lao People's Democratic Republic"), //Also referred to as the "Lao"
    Lebanon(value ="Lebanon"),
    SaintLucia(value ="Saint Lucia"),
    Liechtenstein(value ="Liechtenstein"),
    SriLanka(value ="Sri Lanka"),
    Liberia(value ="Liberia"),
    Lesotho(value ="Lesotho"),
    Lithuania(value ="Lithuania"),
    Luxembourg(value ="Luxembourg"),
    Latvia(value ="Latvia"),
    Libya(value ="Libya"), //Also referred to as "Libyan Arab Jamahiriya"
    Morocco(value ="Morocco"),
    Monaco(value ="Monaco"),
    Moldova(value ="Republic of Moldova"), //Also referred to as "Moldova"
    Montenegro(value ="Montenegro"),
    SaintMartin(value ="Saint Martin"),
    Madagascar(value ="Madagascar"),
    MarshallIslands(value ="Marshall Islands"),
    NorthMacedonia(value ="Republic of North Macedonia"), //Also referred to as the "North Macedonia"
    Mali(value ="Mali"),
    Myanmar(value ="Myanmar"),
    Mongolia(value ="Mongolia"),
    Macao(value ="Macao"),
    NorthernMarianaIslands(value ="Northern Mariana Islands"),
    Martinique(value ="Martinique"),
    Mauritania(value ="Mauritania"),
    Montserrat(value ="Montserrat"),
    Malta(value ="Malta"),
    Mauritius(value ="Mauritius"),
    Maldives(value ="Maldives"),
    Malawi(value ="Malawi"),
    Mexico(value ="Mexico"),
    Malaysia(value ="Malaysia"),
    Mozambique(value ="Mozambique"),
    Namibia(value ="Namibia"),
    NewCaledonia(value ="New Caledonia"),
    Niger(value ="Niger"),
    NorfolkIsland(value ="Norfolk Island"),
    Nigeria(value ="Nigeria"),
    Nicaragua(value ="Nicaragua"),
    Netherlands(value ="Netherlands"),
    Norway(value ="Norway"),
    Nepal(value ="Nepal"),
    Nauru(value ="Nauru"),
    Niue(value ="Niue"),
    NewZealand(value ="New Zealand"),
    Oman(value ="Oman"),
    Panama(value ="Panama"),
    Peru(value ="Peru"),
    FrenchPolynesia(value ="French Polynesia"),
    PapuaNewGuinea(value ="Papua New Guinea"),
    Philippines(value ="Philippines"),
    Pakistan(value ="Pakistan"),
    Poland(value ="Poland"),
    SaintPierreAndMiquelon(value ="Saint Pierre and Miquelon"),
    Pitcairn(value ="Pitcairn"),
    PuertoRico(value ="Puerto Rico"),
    Palestine(value ="State of Palestine"), //Also referred to as "Palestinian Territory"
    Portugal(value ="Portugal"),
    Palau(value ="Palau"),
    Paraguay(value ="Paraguay"),
    Qatar(value ="Qatar"),
    Reunion(value ="Reunion"),
    Romania(value ="Romania"),
    Serbia(value ="Serbia"),
    Russia(value ="Russian Federation"), //Also referred to as the "Russia"
    Rwanda(value ="Rwanda"),
    SaudiArabia(value ="Kingdom of Saudi Arabia"), //Also referred to as the "Saudi Arabia"
    SolomonIslands(value ="Solomon Islands"),
    Seychelles(value ="Seychelles"),
    Sudan(value ="Sudan"),
    Sweden(value ="Sweden"),
    Singapore(value ="Singapore"),
    SaintHelena(value ="Saint Helena, Ascension and Tristan da Cunha"), //Also referred to as "St. Helena"
    Slovenia(value ="Slovenia"),
    Svalbard(value ="Svalbard and Jan Mayen"), //Also referred to as the "Jan Mayen Islands"
    Slovakia(value ="Slovakia"),
    SierraLeone(value ="Sierra Leone"),
    SanMarino(value ="San Marino"),
    Senegal(value ="Senegal"),
    Somalia(value ="Somalia"),
    Suriname(value ="Suriname"),
    SouthSudan(value ="South Sudan"),
    SaoTomeAndPrincipe(value ="Sao Tome and Principe"), //Also referred to as "São Tomé and Príncipe"
    USSR(value ="USSR"),
    ElSalvador(value ="El Salvador"),
    SintMaarten(value ="Sint Maarten"),
    Syria(value ="Syrian Arab Republic"), //Also referred to as the "Syria"
    Eswatini(value ="Eswatini"),
    TurksAndCaicosIslands(value ="Turks and Caicos Islands"),
    Chad(value ="Chad"),
    FrenchSouthernTerritories(value ="French Southern Territories"),
    Togo(value ="Togo"),
    Thailand(value ="Thailand"),
    Tajikistan(value ="Tajikistan"),
    Tokelau(value ="Tokelau"),
    /**
     * TimorLeste and EastTimor are both present, each with its own value.
     */
    TimorLeste(value ="Timor-Leste"),
    Turkmenistan(value ="Turkmenistan"),
    Tunisia(value ="Tunisia"),
    Tonga(value ="Tonga"),
    EastTimor(value ="East Timor"),
    Turkey(value ="Turkey"),
    TrinidadAndTobago(value ="Trinidad and Tobago"),
    Tuvalu(value ="Tuvalu"),
    Taiwan(value ="Taiwan"), //Also referred to as "Taiwan (Province of China)"
    Tanzania(value ="United Republic of Tanzania"), //Also referred to as the "Tanzania"
    Ukraine(value ="Ukraine"),
    Uganda(value ="Uganda"),
    UnitedStatesMinorOutlyingIslands(value ="United States Minor Outlying Islands"),
    UnitedStates(value ="United States"), //Also referred to as the "United States of America" or "America"
    Uruguay(value ="Uruguay"),
    Uzbekistan(value ="Uzbekistan"),
    Vatican(value ="Vatican City State"), //Also referred to as "Holy See (the) [Vatican City State]"
    SaintVincentAndGrenadines(value ="Saint Vincent and the Grenadines"),
    Venezuela(value ="Bolivarian Republic of Venezuela"), //Also referred to as "Venezuela, Bolivarian Republic of"
    BritishVirginIslands(value ="British Virgin Islands"),
    USVirginIslands(value ="U.S. Virgin Islands"),
    Vietnam(value ="Vietnam"),
    Vanuatu(value ="Vanuatu"),
    WallisAndFutuna(value ="Wallis and Futuna"),
    Samoa(value ="Samoa"),
    /**
     * NorthernIreland is separate from UnitedKingdom.
     */
    NorthernIreland(value ="Northern Ireland"),
    Kosovo(value ="Republic of Kosovo"),
    Yemen(value ="Yemen"),
    Mayotte(value ="Mayotte"),
    Yugoslavia(value ="Yugoslavia"),
    SouthAfrica(value ="South Africa"),
    Zambia(value ="Zambia"),
    Zaire(value ="Zaire"),
    /**
     * Declaration order fixes ordinal and values() order and is not alphabetical by value.
     * Inserting a constant in the middle shifts the ordinal of every later one.
     */
    Zimbabwe(value ="Zimbabwe");

    /**
     * Changing a value string changes what is emitted for that country, while renaming a constant
     * does not.
     */
    override fun toString() : String{
        return value;
    }
}
