<?xml version="1.0" encoding="UTF-8"?>
<!-- The sticker of a saved shipment (PrintJobManager.printSticker): one 100 x 150 mm page filled from the parameters. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:param name="number"/>
  <xsl:param name="sender"/>
  <xsl:param name="receiver"/>
  <xsl:param name="reference"/>
  <xsl:param name="weight"/>
  <xsl:param name="cod"/>
  <xsl:param name="note"/>
  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="sticker" page-width="100mm" page-height="150mm" margin="6mm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="sticker">
        <fo:flow flow-name="xsl-region-body" font-family="sans-serif" font-size="10pt" linefeed-treatment="preserve">
          <fo:block font-size="20pt" font-weight="bold" text-align="center" space-after="5mm"><xsl:value-of select="$number"/></fo:block>
          <fo:block font-weight="bold">Pošiljalac</fo:block>
          <fo:block space-after="4mm"><xsl:value-of select="$sender"/></fo:block>
          <fo:block font-weight="bold">Primalac</fo:block>
          <fo:block font-size="12pt" space-after="4mm"><xsl:value-of select="$receiver"/></fo:block>
          <fo:block>Referenca: <xsl:value-of select="$reference"/></fo:block>
          <fo:block>Težina: <xsl:value-of select="$weight"/></fo:block>
          <fo:block>Otkupnina: <xsl:value-of select="$cod"/></fo:block>
          <fo:block>Napomena: <xsl:value-of select="$note"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
