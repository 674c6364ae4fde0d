<?xml version="1.0" encoding="UTF-8"?>
<!-- Assemblage audio : chaque élément track de l'item donne une piste, et chacun de ses éléments
     fils qui porte un attribut refUri (de tout espace de noms) un segment de cette piste. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <assemb>
      <xsl:for-each select="//*[local-name()='track']">
        <track>
          <xsl:for-each select="*[@*[local-name()='refUri']]">
            <segment refUri="{@*[local-name()='refUri']}">
              <xsl:copy-of select="@start|@end|@volume|@fadeIn|@fadeOut|@overlapIn|@overlapOut"/>
            </segment>
          </xsl:for-each>
        </track>
      </xsl:for-each>
    </assemb>
  </xsl:template>
</xsl:stylesheet>
