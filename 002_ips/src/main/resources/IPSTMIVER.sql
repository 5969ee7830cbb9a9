-- Signature fields of each transaction code, read by HiMercSignInfo.load: SGN_PAR is the field names joined by "|".
CREATE TABLE IPSTMIVER (
    FUN_CD  VARCHAR(20),
    SGN_PAR VARCHAR(512)
);
