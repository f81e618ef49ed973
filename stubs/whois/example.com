   Domain Name: EXAMPLE.COM
   Registrar: Sample Registrar
   Name Server: NS1.EXAMPLE.COM
   Name Server: NS2.EXAMPLE.COM
   Creation Date: 1995-08-14T04:00:00Z
   Registry Expiry Date: 2030-08-13T04:00:00Z
   Domain Status: active
